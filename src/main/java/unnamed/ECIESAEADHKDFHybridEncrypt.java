/*
 * Joins byte arrays end to end in a single allocation.
 */
package unnamed;

/**
 * Byte helpers of the hybrid encryption scheme.
 */
public final class ECIESAEADHKDFHybridEncrypt {
    public static byte[] concatenate(byte[]... chunks) {
        // The first pass sums the lengths so the result is sized once: {1,2} and {3} give length
        // 3, and the second pass copies them in order to {1,2,3}.
        int length = 0;
        for (byte[] chunk : chunks) {
            length += chunk.length;
        }
        byte[] result = new byte[length];
        int position = 0;
        for (byte[] chunk : chunks) {
            System.arraycopy(chunk, 0, result, position, chunk.length);
            position += chunk.length;
        }
        return result;
    }
}
