/*
 * Ac4Parser builds these from a sync frame; frameSize includes the header and CRC bytes, and
 * sampleCount is 0 for an unknown rate.
 */
package unnamed;

/** The values read from the header of an AC-4 sync frame. */
public final class Ac4Header {
    public final int sampleRate;
    public final int frameSize;
    public final int sampleCount;

    public Ac4Header(int sampleRate, int frameSize, int sampleCount) {
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.sampleCount = sampleCount;
    }
}
