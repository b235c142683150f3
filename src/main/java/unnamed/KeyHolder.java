package unnamed;

public final class KeyHolder {
    public boolean cancelled;
    public boolean completed;
    public final Object key;
    public FlagSetBuilder flagsBuilder;

    public KeyHolder(Object key) {
        this.key = key;
        this.flagsBuilder = new FlagSetBuilder();
    }

    /**
     * Equality and hash use only the key, never the flags or their builder. The key must be non-null.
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
