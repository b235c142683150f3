/*
 * Merges several sequenceable loaders into one, each wrapped together with its list of track
 * types. Queries fan out over the wrappers: isLoading is true if any wrapper loads,
 * getNextLoadPositionUs takes the smallest known position, and getBufferedPositionUs prefers
 * wrappers with track types 1, 2 or 4 and remembers their last minimum in lastPeriodEndUs.
 * continueLoading calls getNextLoadPositionUs on each pass to pick which wrappers load next.
 */
package unnamed;

import java.util.List;

public final class MergingSampleStream implements SequenceableLoader {
    public final ImmutableSampleList sampleStreams;
    public long lastPeriodEndUs;

    public MergingSampleStream(List loaders, List trackTypes) {
        ImmutableListBuilder builder = ImmutableList.builder();
        // Loaders and track-type lists are paired by index, so both lists must have the same
        // length.
        Assertions.checkArgument(loaders.size() == trackTypes.size());
        for (int i = 0; i < loaders.size(); i++) {
            builder.add(new SampleStreamWrapper((SequenceableLoader) loaders.get(i), (List) trackTypes.get(i)));
        }
        this.sampleStreams = builder.build();
        // Long.MIN_VALUE + 1 marks that no media buffered position has been stored yet; it is
        // distinct from Long.MIN_VALUE, which every loop here skips as "no position".
        this.lastPeriodEndUs = -9223372036854775807L;
    }

    @Override
    public final boolean isLoading() {
        for (int i = 0; i < this.sampleStreams.size(); i++) {
            if (((SampleStreamWrapper) this.sampleStreams.get(i)).isLoading()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final long getBufferedPositionUs() {
        long minMediaPositionUs = Long.MAX_VALUE;
        long minPositionUs = Long.MAX_VALUE;
        for (int i = 0; i < this.sampleStreams.size(); i++) {
            SampleStreamWrapper sampleStreamWrapper = (SampleStreamWrapper) this.sampleStreams.get(i);
            long positionUs = sampleStreamWrapper.getBufferedPositionUs();
            // Only wrappers whose types include 1, 2 or 4 count toward minMediaPositionUs; every
            // wrapper with a position counts toward minPositionUs.
            if ((sampleStreamWrapper.getTrackTypes().contains(1) || sampleStreamWrapper.getTrackTypes().contains(2) || sampleStreamWrapper.getTrackTypes().contains(4)) && positionUs != Long.MIN_VALUE) {
                minMediaPositionUs = Math.min(minMediaPositionUs, positionUs);
            }
            if (positionUs != Long.MIN_VALUE) {
                minPositionUs = Math.min(minPositionUs, positionUs);
            }
        }
        // Example: a type-1 wrapper buffered to 4000 and a type-3 wrapper at 9000 give 4000, which
        // is also stored in lastPeriodEndUs; if later only the type-3 wrapper reports, the stored
        // 4000 is returned instead of 9000, whereas before anything was stored it would be 9000.
        if (minMediaPositionUs != Long.MAX_VALUE) {
            this.lastPeriodEndUs = minMediaPositionUs;
            return minMediaPositionUs;
        }
        // Every wrapper reported Long.MIN_VALUE, or there are none, so the merged result is
        // Long.MIN_VALUE too.
        if (minPositionUs == Long.MAX_VALUE) {
            return Long.MIN_VALUE;
        }
        return this.lastPeriodEndUs == -9223372036854775807L ? minPositionUs : this.lastPeriodEndUs;
    }

    @Override
    public final boolean continueLoading(LoadingInfo loadingInfo) {
        boolean madeProgress = false;
        boolean madeProgressThisIteration;
        // Repeats while any stream makes progress. Each pass loads the streams at the lowest
        // next-load position plus any stream at or behind the playback position. The loop stops
        // once all streams report Long.MIN_VALUE.
        do {
            // Recomputed on each pass because loading moves the wrappers' positions.
            long nextLoadPositionUs = getNextLoadPositionUs();
            if (nextLoadPositionUs == Long.MIN_VALUE) {
                break;
            }
            madeProgressThisIteration = false;
            for (int i = 0; i < this.sampleStreams.size(); i++) {
                long streamPositionUs = ((SampleStreamWrapper) this.sampleStreams.get(i)).getNextLoadPositionUs();
                // A wrapper at or before loadingInfo.positionUs is loaded even when it is not at
                // the minimum, so wrappers behind playback are also advanced.
                boolean isBehind = streamPositionUs != Long.MIN_VALUE && streamPositionUs <= loadingInfo.positionUs;
                if (streamPositionUs == nextLoadPositionUs || isBehind) {
                    madeProgressThisIteration |= ((SampleStreamWrapper) this.sampleStreams.get(i)).continueLoading(loadingInfo);
                }
            }
            madeProgress |= madeProgressThisIteration;
        } while (madeProgressThisIteration);
        return madeProgress;
    }

    @Override
    public final long getNextLoadPositionUs() {
        long minPositionUs = Long.MAX_VALUE;
        for (int i = 0; i < this.sampleStreams.size(); i++) {
            long positionUs = ((SampleStreamWrapper) this.sampleStreams.get(i)).getNextLoadPositionUs();
            if (positionUs != Long.MIN_VALUE) {
                minPositionUs = Math.min(minPositionUs, positionUs);
            }
        }
        // Long.MAX_VALUE left over means no wrapper had a position; e.g. positions 5000,
        // Long.MIN_VALUE and 3000 give 3000, while all Long.MIN_VALUE gives Long.MIN_VALUE.
        return minPositionUs == Long.MAX_VALUE ? Long.MIN_VALUE : minPositionUs;
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        // Passes the same position to each wrapper in list order.
        for (int i = 0; i < this.sampleStreams.size(); i++) {
            ((SampleStreamWrapper) this.sampleStreams.get(i)).reevaluateBuffer(positionUs);
        }
    }
}
