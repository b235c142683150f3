/*
 * Immutable pairing of any key with a long timestamp; the constructor does no checking.
 */
package unnamed;

/** A key with the timestamp seen for it. */
public final class TimedValue {
    public final Object key;
    public final long timestamp;

    public TimedValue(Object key, long timestamp) {
        this.key = key;
        this.timestamp = timestamp;
    }
}
