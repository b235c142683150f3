/*
 * Lets builder code copy a builder and reach its message's default instance and keyset without
 * knowing the builder's concrete type.
 */
package unnamed;

/**
 * A message builder: it copies itself and names the default instance of its message.
 */
public interface CloneableBuilder {
    Object cloneBuilder();

    ProtoMessage getDefaultInstance();

    Keyset getKeyset();
}
