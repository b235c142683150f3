/*
 * Wraps a string-to-string map. The map is stored as passed, without a copy.
 */
package unnamed;

import java.util.Map;

/**
 * Annotations attached to a keyset for monitoring; a keyset without any is not monitored.
 */
public final class KeysetAnnotations {
    public final Map<String, String> entries;

    public KeysetAnnotations(Map<String, String> entries) {
        this.entries = entries;
    }
}
