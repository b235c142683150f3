package unnamed;

/**
 * Seeks in a stream of frames of one size at a constant bit rate: time and position are in
 * proportion, counted from the first frame.
 */
public abstract class BaseSeeker implements SeekMap {
    public final long inputLength;
    public final long dataStartPosition;
    public final int bitrate;
    public final int frameSize;
    public final boolean allowSeeksIfLengthUnknown;
    /** Bytes from the first frame to the end, -1 when the length is unknown. */
    public final long dataSize;
    public final long durationUs;

    public BaseSeeker(long inputLength, long dataStartPosition, int bitrate, int frameSize, boolean allowSeeksIfLengthUnknown) {
        this.inputLength = inputLength;
        this.dataStartPosition = dataStartPosition;
        this.bitrate = bitrate;
        this.frameSize = frameSize == -1 ? 1 : frameSize;
        this.allowSeeksIfLengthUnknown = allowSeeksIfLengthUnknown;
        if (inputLength == -1L) {
            dataSize = -1L;
            durationUs = -9223372036854775807L;
        } else {
            dataSize = inputLength - dataStartPosition;
            durationUs = timeAt(inputLength);
        }
    }

    @Override
    public long getDurationUs() {
        return durationUs;
    }

    @Override
    public boolean isSeekable() {
        return dataSize != -1L || allowSeeksIfLengthUnknown;
    }

    /**
     * The frame at or before the time, and when that frame starts earlier and a whole frame
     * follows it within the input, the next frame too.
     */
    @Override
    public TimePointPair getSeekPoints(long timeUs) {
        if (dataSize == -1L && !allowSeeksIfLengthUnknown) {
            TimePoint start = new TimePoint(0L, dataStartPosition);
            return new TimePointPair(start, start);
        }
        long offset = timeUs * bitrate / 8000000L / frameSize * frameSize;
        if (dataSize != -1L) {
            offset = Math.min(offset, dataSize - frameSize);
        }
        long position = dataStartPosition + Math.max(offset, 0L);
        TimePoint point = new TimePoint(timeAt(position), position);
        if (dataSize != -1L && point.timeUs < timeUs && position + frameSize < inputLength) {
            long nextPosition = position + frameSize;
            return new TimePointPair(point, new TimePoint(timeAt(nextPosition), nextPosition));
        }
        return new TimePointPair(point, point);
    }

    private long timeAt(long position) {
        return Math.max(0L, position - dataStartPosition) * 8000000L / bitrate;
    }
}
