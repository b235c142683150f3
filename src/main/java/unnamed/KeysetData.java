/*
 * Indexes keyset entries by output prefix in a concurrent map of lists. It also holds the
 * annotations and a primary entry that can be reassigned at any time. Lookups wrap the raw prefix
 * bytes with ByteArrayWrapper.wrap before querying the map.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The primitives of a keyset, grouped by output prefix, with the primary entry and the keyset's
 * monitoring annotations.
 */
public final class KeysetData {
    public final ConcurrentHashMap<ByteArrayWrapper, List<KeysetEntry>> entries = new ConcurrentHashMap<>();
    public final KeysetAnnotations keysetInfo;
    public KeysetEntry primary;

    public KeysetData(KeysetAnnotations keysetInfo) {
        this.keysetInfo = keysetInfo;
    }

    /**
     * The entries whose output prefix is the given one, in the order they were added; empty if none.
     */
    public List<KeysetEntry> getEntriesForPrefix(byte[] prefix) {
        List<KeysetEntry> found = entries.get(ByteArrayWrapper.wrap(prefix));
        // A missing prefix returns the shared immutable empty list, so callers cannot add to it. A
        // found list is returned directly, not copied.
        return found == null ? Collections.emptyList() : found;
    }
}
