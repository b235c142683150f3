/*
 * Decorates a SequenceableLoader by sending each loading call straight to the wrapped loader and
 * returning its answer unchanged. The track types given at construction are held beside it for
 * getTrackTypes. The wrapper adds no loading state of its own, so its buffered and next-load
 * positions are always the wrapped loader's.
 */
package unnamed;

import java.util.List;

/** A SequenceableLoader with the track types it loads. */
public final class SampleStreamWrapper implements SequenceableLoader {
    private final SequenceableLoader loader;
    private final ImmutableSampleList trackTypes;

    public SampleStreamWrapper(SequenceableLoader loader, List trackTypes) {
        this.loader = loader;
        this.trackTypes = ImmutableList.copyOf(trackTypes);
    }

    public List getTrackTypes() {
        return trackTypes;
    }

    @Override
    public boolean isLoading() {
        return loader.isLoading();
    }

    @Override
    public long getBufferedPositionUs() {
        return loader.getBufferedPositionUs();
    }

    @Override
    public boolean continueLoading(LoadingInfo loadingInfo) {
        return loader.continueLoading(loadingInfo);
    }

    @Override
    public long getNextLoadPositionUs() {
        return loader.getNextLoadPositionUs();
    }

    @Override
    public void reevaluateBuffer(long positionUs) {
        loader.reevaluateBuffer(positionUs);
    }
}
