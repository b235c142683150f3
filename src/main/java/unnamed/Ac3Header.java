/*
 * An immutable value holder: the constructor stores each argument unchanged in a public final
 * field, so the code that parses the frame decides every value, including -1 for an unknown bit
 * rate.
 */
package unnamed;

/** The values read from the header of an AC-3 or E-AC-3 sync frame. */
public final class Ac3Header {
    public final String mimeType;
    public final int channelCount;
    public final int sampleRate;
    public final int frameSize;
    public final int sampleCount;
    /** The bit rate in bit/s, or -1 when unknown. */
    public final int bitrate;

    public Ac3Header(String mimeType, int channelCount, int sampleRate, int frameSize, int sampleCount, int bitrate) {
        this.mimeType = mimeType;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.sampleCount = sampleCount;
        this.bitrate = bitrate;
    }
}
