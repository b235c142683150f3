/*
 * Seek map built from parallel times and positions arrays, where index i of both describes one
 * seek point. Each lookup uses AndroidVersion.binarySearch on one sorted array and reads the
 * matching entry of the other. The remaining values are fixed at construction.
 */
package unnamed;

public final class InterpolatedSeekMap implements SeekMap {
    public final long[] times;
    public final long dataEndPosition;
    public final long[] positions;
    public final long durationUs;
    public final int averageBitrate;

    public InterpolatedSeekMap(long[] times, long[] positions, long durationUs, long dataEndPosition, int averageBitrate) {
        this.times = times;
        this.positions = positions;
        this.durationUs = durationUs;
        this.dataEndPosition = dataEndPosition;
        this.averageBitrate = averageBitrate;
    }

    @Override
    public final long getTimeUs(long position) {
        // Maps a byte position to the time at the index the search picks in positions, so
        // positions must be sorted in the same order as times.
        int pos = AndroidVersion.binarySearch(this.positions, position, true);
        return times[pos];
    }

    @Override
    public final long getDataEndPosition() {
        return dataEndPosition;
    }

    @Override
    public final boolean isSeekable() {
        // Always seekable, because every target is answered from the two tables.
        return true;
    }

    @Override
    public final TimePointPair getSeekPoints(long timestamp) {
        long[] times = this.times;
        int begin = AndroidVersion.binarySearch(times, timestamp, true);
        long beginTime = times[begin];
        long[] positions = this.positions;
        TimePoint timePoint1 = new TimePoint(beginTime, positions[begin]);
        // When the chosen point lies before the target and is not the last one, it is paired with
        // the next point. With times {0, 1000, 2000}, positions {0, 500, 900} and target 1500, a
        // search result of 1 gives (1000, 500) and (2000, 900). An exact hit, or the last entry,
        // gives the same point twice.
        if (beginTime < timestamp && begin != times.length - 1) {
            int next = begin + 1;
            TimePoint timePoint2 = new TimePoint(times[next], positions[next]);
            return new TimePointPair(timePoint1, timePoint2);
        }

        return new TimePointPair(timePoint1, timePoint1);
    }

    @Override
    public final int getAverageBitrate() {
        return averageBitrate;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }
}
