package unnamed;

/**
 * clone delegates to cloneBuilder, and the default instance is the inherited field.
 */
public final class MessageBuilderAlt extends AbstractMessageBuilder implements CloneableBuilder {
    @Override
    public final ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public final Object clone() {
        return cloneBuilder();
    }

    public MessageBuilderAlt(Keyset message) {
        super(message);
    }
}
