package unnamed;

/**
 * A key held by a keyset entry.
 */
public abstract class EntryKey {
}
