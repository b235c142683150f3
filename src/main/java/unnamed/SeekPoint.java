/*
 * An immutable holder for one value: the duration, in microseconds, of a stream that cannot be
 * sought.
 */
package unnamed;

/** A stream that cannot be sought, with its duration (Long.MIN_VALUE + 1 when unknown). */
public final class SeekPoint {
    public final long durationUs;

    public SeekPoint(long durationUs) {
        this.durationUs = durationUs;
    }
}
