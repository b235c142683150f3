package unnamed;

/**
 * A message builder: it copies itself and names the default instance of its message.
 */
public interface Cloneable2 {
    Object clone2();

    ProtoMessage getDefaultInstance();

    Keyset getKeyset();
}
