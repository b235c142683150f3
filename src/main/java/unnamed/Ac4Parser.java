/*
 * Reads an AC-4 sync frame header from a BitBuffer in one forward pass: parseHeader consumes the
 * fields in stream order and calls readVariableBits for the variable-length values it meets. The
 * buffer must therefore be positioned at the sync word when parseHeader is called.
 */
package unnamed;

/** Parses the header of an AC-4 sync frame (ETSI TS 103 190). */
public final class Ac4Parser {
    /** Samples per frame at 48 kHz by frame_rate_index; at 44.1 kHz only index 13 is valid. */
    private static final int[] SAMPLE_COUNTS = {2002, 2000, 1920, 1601, 1600, 1001, 1000, 960, 800, 800, 480, 400, 400, 2048};

    private Ac4Parser() {}

    /**
     * Reads the sync word, the frame size and the start of the table of contents. The frame size
     * counts the sync word, the size field and the CRC word that sync word 0xAC41 announces.
     */
    public static Ac4Header parseHeader(BitBuffer data) {
        int headerSize = 4;
        int syncWord = data.readBits(16);
        int frameSize = data.readBits(16);
        // An all-ones 16-bit size means a 24-bit size follows, which adds 3 bytes to the header:
        // 0xFFFF then 5000 gives 5000 + 7 = 5007.
        if (frameSize == 0xFFFF) {
            frameSize = data.readBits(24);
            headerSize += 3;
        }
        // For sync word 0xAC40 and size 100 the result is 104; for 0xAC41 it is 106.
        frameSize += headerSize;
        if (syncWord == 0xAC41) {
            frameSize += 2;
        }
        int bitstreamVersion = data.readBits(2);
        if (bitstreamVersion == 3) {
            // The value is read only to move past it; the result is discarded.
            readVariableBits(data, 2);
        }
        data.skipBits(10);
        if (data.readBit() && data.readBits(3) > 0) {
            data.skipBits(2);
        }
        int sampleRate = data.readBit() ? 48000 : 44100;
        int frameRateIndex = data.readBits(4);
        int sampleCount = 0;
        // Indices 14 and 15 at 48 kHz, and any index but 13 at 44.1 kHz, leave sampleCount at 0.
        if (sampleRate == 44100 && frameRateIndex == 13) {
            sampleCount = SAMPLE_COUNTS[frameRateIndex];
        } else if (sampleRate == 48000 && frameRateIndex < SAMPLE_COUNTS.length) {
            sampleCount = SAMPLE_COUNTS[frameRateIndex];
        }
        return new Ac4Header(sampleRate, frameSize, sampleCount);
    }

    private static int readVariableBits(BitBuffer data, int bitsPerRead) {
        int value = 0;
        while (true) {
            value += data.readBits(bitsPerRead);
            if (!data.readBit()) {
                return value;
            }
            // Each continuation adds one and shifts: with 2 bits, reading 1, continue, 2, stop
            // gives (1 + 1) << 2 = 8, then 8 + 2 = 10.
            value = (value + 1) << bitsPerRead;
        }
    }
}
