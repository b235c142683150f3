/*
 * Holds a private copy of a byte array with content-based equality and hashing, so equal byte
 * contents compare equal and can serve as hash keys. toString shows the bytes through
 * Assertions.formatBytes.
 */
package unnamed;

import java.util.Arrays;

public final class ByteArrayWrapper {
    public final byte[] bytes;

    /**
     * Copies the first size bytes of data. A size larger than data.length throws from
     * System.arraycopy.
     */
    public ByteArrayWrapper(final int size, final byte[] data) {
        this.bytes = new byte[size];
        System.arraycopy(data, 0, this.bytes, 0, size);
    }

    public static ByteArrayWrapper wrap(final byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new ByteArrayWrapper(data.length, data);
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ByteArrayWrapper)) return false;
        return Arrays.equals(((ByteArrayWrapper) obj).bytes, this.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public String toString() {
        return "Bytes(" + Assertions.formatBytes(bytes) + ")";
    }
}
