/*
 * A builder that holds an immutable default Keyset and a working instance that starts mutable.
 * buildPartial freezes the working instance in place and returns it. build does the same and then
 * throws NotInitializedException unless the result is initialized. cloneBuilder hands that frozen
 * instance to a new builder. ensureMutable gives copy-on-write: before further edits it replaces a
 * frozen instance with a fresh mutable copy.
 */
package unnamed;

public abstract class AbstractMessageBuilder implements CloneableBuilder, Cloneable {
    public final Keyset defaultInstance;
    public Keyset instance;

    public AbstractMessageBuilder(Keyset keyset) {
        this.defaultInstance = keyset;
        if (keyset.isMutable()) {
            throw new IllegalArgumentException("Default instance must be immutable.");
        }
        this.instance = keyset.newMutableInstance();
    }

    /**
     * Merges other into message using the schema of message's runtime class.
     */
    public static void mergeFrom(Object message, Object other) {
        SchemaRegistry registry = SchemaRegistry.instance;
        // getClass() throws NullPointerException if the registry is null.
        registry.getClass();
        registry.schemaFor(message.getClass()).mergeFrom(message, other);
    }

    public final Keyset build() {
        Keyset keyset = buildPartial();
        keyset.getClass();
        if (Keyset.isInitialized(keyset, true)) {
            return keyset;
        }
        throw new NotInitializedException();
    }

    public final Keyset buildPartial() {
        // An instance that is already frozen comes back unchanged, so repeated calls return the
        // same object.
        if (!this.instance.isMutable()) {
            return this.instance;
        }
        Keyset keyset = this.instance;
        keyset.getClass();
        SchemaRegistry registry = SchemaRegistry.instance;
        registry.getClass();
        // The schema freezes the fields first; only then is the message itself marked immutable.
        registry.schemaFor(keyset.getClass()).makeImmutable(keyset);
        keyset.makeImmutable();
        return this.instance;
    }

    public Object cloneBuilder() {
        AbstractMessageBuilder builder = this.defaultInstance.newBuilderForType();
        // Both builders now share one frozen instance until one of them calls ensureMutable.
        builder.instance = buildPartial();
        return builder;
    }

    @Override
    public Object clone() {
        return cloneBuilder();
    }

    @Override
    public ProtoMessage getDefaultInstance() {
        return defaultInstance;
    }

    @Override
    public Keyset getKeyset() {
        return defaultInstance;
    }

    public final void ensureMutable() {
        if (!this.instance.isMutable()) {
            Keyset copy = this.defaultInstance.newMutableInstance();
            // Fields of the frozen instance are merged into the new mutable copy.
            mergeFrom(copy, this.instance);
            this.instance = copy;
        }
    }
}
