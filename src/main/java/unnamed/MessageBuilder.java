package unnamed;

/**
 * clone delegates to cloneBuilder, and the default instance is the inherited field.
 */
public final class MessageBuilder extends AbstractMessageBuilder implements CloneableBuilder {
    @Override
    public final ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    public MessageBuilder(Keyset message) {
        super(message);
    }
}
