package unnamed;

public final class InterpolatedSeekMap implements SeekMap {
    public final long[] times;
    public final long endOffset;
    public final long[] positions;
    public final long startOffset;
    public final int count;

    /**
     * The arrays are stored as given, not copied. times and positions are parallel, with the same
     * index describing one point.
     */
    public InterpolatedSeekMap(long[] times, long[] positions, long startOffset, long endOffset, int count) {
        this.times = times;
        this.positions = positions;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.count = count;
    }

    @Override
    public final long getValue(long timestamp) {
        // The argument is looked up in positions, not times, and the entry of times at the found
        // index is returned.
        int pos = AndroidVersion.binarySearch(this.positions, timestamp, true);
        return times[pos];
    }

    @Override
    public final long getEnd() {
        return endOffset;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final TimePointPair getSeekPoints(long timestamp) {
        long[] times = this.times;
        int begin = AndroidVersion.binarySearch(times, timestamp, true);
        long beginTime = times[begin];
        long[] positions = this.positions;
        TimePoint timePoint1 = new TimePoint(beginTime, positions[begin]);
        // A second point is added only when the found time is before the target and a later entry
        // exists. Otherwise the same point is returned twice.
        if (beginTime < timestamp && begin != times.length - 1) {
            int next = begin + 1;
            TimePoint timePoint2 = new TimePoint(times[next], positions[next]);
            return new TimePointPair(timePoint1, timePoint2);
        }

        return new TimePointPair(timePoint1, timePoint1);
    }

    @Override
    public final int getSize() {
        return count;
    }

    @Override
    public final long getStart() {
        return startOffset;
    }
}
