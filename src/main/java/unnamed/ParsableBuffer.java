/*
 * Reads move position forward through data. limit marks the end of the valid bytes, and bytesLeft
 * is the gap between the two. Single-byte reads check only the array's bounds; setPosition and
 * setLimit check their ranges through Assertions.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A byte array with a read position and a limit; multi-byte values are read big-endian. */
public final class ParsableBuffer {
    public byte[] data;
    public int position;
    public int limit;

    public ParsableBuffer(int limit) {
        // Allocates exactly limit bytes, all zero, with position 0.
        this(limit, new byte[limit]);
    }

    public ParsableBuffer(byte[] data) {
        this(data.length, data);
    }

    public ParsableBuffer(int limit, byte[] data) {
        this.data = data;
        this.limit = limit;
    }

    /** Empties the buffer with room for limit bytes, replacing the array only when it is too small. */
    public void reset(int limit) {
        // A reused array keeps its old bytes; only limit and position are reset.
        if (data.length < limit) {
            data = new byte[limit];
        }
        this.limit = limit;
        this.position = 0;
    }

    /** Grows the array to at least size bytes, keeping its contents. */
    public void ensureCapacity(int size) {
        if (size > data.length) {
            // Copies the old bytes and pads with zeros; limit and position are unchanged.
            data = Arrays.copyOf(data, size);
        }
    }

    public int bytesLeft() {
        return limit - position;
    }

    public void setLimit(int limit) {
        Assertions.checkArgument(limit >= 0 && limit <= data.length);
        this.limit = limit;
    }

    public void setPosition(int position) {
        // Position may equal limit, meaning nothing is left; a skipBytes call past limit fails
        // this check.
        Assertions.checkArgument(position >= 0 && position <= limit);
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(position + count);
    }

    /** Copies length bytes into target from offset on and moves past them. */
    public void readBytes(int offset, byte[] target, int length) {
        // Throws IndexOutOfBoundsException when either range runs past its array.
        System.arraycopy(data, position, target, offset, length);
        position += length;
    }

    public int readUnsignedByte() {
        // The mask keeps values in 0..255, so bytes of 0x80 and up are not sign-extended.
        return data[position++] & 0xFF;
    }

    /** Reads two bytes, such as the 0x0B77 sync word of an AC-3 frame. */
    public int readSyncWord() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        // For example, 01 00 00 gives 65536.
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readInt() {
        // For example, 00 00 01 02 gives 258; a first byte of 0x80 or more makes the int negative.
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public long readUnsignedInt() {
        // The mask keeps all 32 bits as an unsigned value: FF FF FF FF gives 4294967295, not -1.
        return readInt() & 0xFFFFFFFFL;
    }

    public int readUnsignedIntToInt() {
        int value = readInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public long readUnsignedLongToLong() {
        // Two unsigned halves join as the high and low words; a set top bit makes the long
        // negative, and it is rejected.
        long value = (readUnsignedInt() << 32) | readUnsignedInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public long readLittleEndianUnsignedInt() {
        // The first byte is the lowest. Widening the last byte to long before shifting keeps bytes
        // of 0x80 and up positive; for example, 00 00 00 80 gives 2147483648.
        return (readUnsignedByte() | (readUnsignedByte() << 8) | (readUnsignedByte() << 16) | ((long) readUnsignedByte() << 24));
    }

    public int readLittleEndianUnsignedIntToInt() {
        long value = readLittleEndianUnsignedInt();
        // Values from 2147483648 up cannot fit in an int and are rejected.
        if (value > Integer.MAX_VALUE) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return (int) value;
    }

    /** Reads length bytes as UTF-8 text. */
    public String readString(int length) {
        // Malformed UTF-8 becomes replacement characters rather than an error.
        String text = new String(data, position, length, StandardCharsets.UTF_8);
        position += length;
        return text;
    }

    /** Reads an ID3 synchsafe integer: four bytes of seven bits each. */
    public int readSynchsafeInt() {
        // Each byte's top bit must be zero, or its bits overlap the next byte's. For example, 00
        // 00 02 01 gives (2 << 7) | 1 = 257.
        return (readUnsignedByte() << 21) | (readUnsignedByte() << 14) | (readUnsignedByte() << 7) | readUnsignedByte();
    }
}
