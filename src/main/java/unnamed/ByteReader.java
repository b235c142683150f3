package unnamed;

/**
 * Reads the USB protocol's numbers, which go least significant byte first.
 */
public final class ByteReader {
    private static final ByteReader INSTANCE = new ByteReader();

    public static ByteReader getInstance() {
        return INSTANCE;
    }

    public int readInt(int offset, byte[] buf) {
        return (buf[offset] & 255) | ((buf[offset + 1] & 255) << 8) | ((buf[offset + 2] & 255) << 16)
                | ((buf[offset + 3] & 255) << 24);
    }
}
