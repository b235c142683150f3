package unnamed;

public final class KeyHolder {
    public boolean cancelled;
    public boolean completed;
    public final Object key;
    public FlagSetBuilder queue;

    public KeyHolder(Object obj) {
        this.key = obj;
        this.queue = new FlagSetBuilder();
    }

    /**
     * Equality and hash use only the key, never the flags or queue. The key must be non-null.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || KeyHolder.class != obj.getClass()) {
            return false;
        }
        return this.key.equals(((KeyHolder) obj).key);
    }

    @Override
    public final int hashCode() {
        return this.key.hashCode();
    }
}
