/*
 * Seek map for constant-bitrate data that turns byte positions into times from the bitrate and
 * reports -1 as the data end position.
 */
package unnamed;

public final class ConstantBitrateSeeker extends BaseSeeker implements SeekMap {
    public final int bitrate;

    public ConstantBitrateSeeker(long length, long startPosition, int bitrate, int frameSize, boolean allowSeeks) {
        super(length, startPosition, bitrate, frameSize, allowSeeks);
        this.bitrate = bitrate;
    }

    @Override
    public final long getTimeUs(long position) {
        // Computes bytes past dataStartPosition times 8,000,000, divided by a bitrate in bits per
        // second; e.g. 1000 bytes at 128000 gives 62500 µs, and positions before the start clamp
        // to 0.
        return (Math.max(0L, position - super.dataStartPosition) * 8000000) / super.bitrate;
    }

    @Override
    public final long getDataEndPosition() {
        return -1L;
    }

    @Override
    public final int getAverageBitrate() {
        return this.bitrate;
    }
}
