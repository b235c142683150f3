/*
 * Holds a primitive, its prefix bytes and its key in final fields. The prefix array itself is
 * stored as passed, so its contents can still be changed.
 */
package unnamed;

/**
 * One key of a keyset: its primitive, the output prefix that its ciphertexts and tags carry, and the
 * key itself.
 */
public final class KeysetEntry {
    public final Object primitive;
    public final byte[] prefix;
    public final EntryKey keyData;

    public KeysetEntry(Object primitive, byte[] prefix, EntryKey keyData) {
        this.primitive = primitive;
        this.prefix = prefix;
        this.keyData = keyData;
    }
}
