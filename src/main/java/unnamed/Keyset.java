/*
 * A message holding the primary key id and a list of keys. Each new instance is mutable until
 * makeImmutable is called. The shared DEFAULT_INSTANCE is frozen when the class loads, and
 * newBuilderForType wraps it. newMutableInstance always returns a fresh, empty keyset.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyset message: the id of the primary key and the keys. It stays mutable until a builder
 * freezes it.
 */
public final class Keyset extends ProtoMessage {
    public static final Keyset DEFAULT_INSTANCE = new Keyset();

    public int primaryKeyId;
    public List<Object> keys = new ArrayList<>();
    private boolean mutable;

    static {
        DEFAULT_INSTANCE.makeImmutable();
    }

    public Keyset() {
        this.mutable = true;
    }

    /**
     * A keyset is initialized when none of its keys is missing.
     */
    public static boolean isInitialized(Keyset keyset, boolean memoize) {
        // An empty key list counts as initialized, and memoize does not affect the result.
        return !keyset.keys.contains(null);
    }

    public boolean isMutable() {
        return mutable;
    }

    public void makeImmutable() {
        mutable = false;
    }

    public Keyset newMutableInstance() {
        return new Keyset();
    }

    public AbstractMessageBuilder newBuilderForType() {
        return new KeysetHandleWrapper(DEFAULT_INSTANCE);
    }
}
