package unnamed;

/**
 * clone delegates to clone2, and the default instance is the inherited field.
 */
public final class MessageBuilder extends AbstractMessageBuilder implements Cloneable2 {
    @Override
    public final ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return clone2();
    }

    public MessageBuilder(Keyset message) {
        super(message);
    }
}
