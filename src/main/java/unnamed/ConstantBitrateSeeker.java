package unnamed;

public final class ConstantBitrateSeeker extends BaseSeeker implements SeekMap {
    public final int channelCount;

    public ConstantBitrateSeeker(long length, long startPosition, int channelCount, int frameSize, boolean allowSeeks) {
        super(length, startPosition, channelCount, frameSize, allowSeeks);
        this.channelCount = channelCount;
    }

    @Override
    public final long getTimeUs(long position) {
        // Positions before the data start give 0. E.g. 16000 bytes past the start with bitrate
        // 128000 give 1000000.
        return (Math.max(0L, position - super.dataStartPosition) * 8000000) / super.bitrate;
    }

    @Override
    public final long getDurationUs() {
        return -1L;
    }

    @Override
    public final int getChannelCount() {
        return this.channelCount;
    }
}
