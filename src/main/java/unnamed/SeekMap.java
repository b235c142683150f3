/*
 * The contract a stream reader implements so callers can convert between byte positions and
 * playback times and find where to seek.
 */
package unnamed;

/** Maps byte positions of a stream to times and times to the points to seek to. */
public interface SeekMap {
    /** The time in microseconds at a byte position. */
    long getTimeUs(long position);

    /** The position where the data ends, or -1 when unknown. */
    long getDataEndPosition();

    boolean isSeekable();

    TimePointPair getSeekPoints(long timeUs);

    /** The average bit rate, or -1 when unknown. */
    int getAverageBitrate();

    /** The duration in microseconds, Long.MIN_VALUE + 1 when unknown. */
    long getDurationUs();
}
