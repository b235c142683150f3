package unnamed;

/** Reads values of any bit width from a byte array, most significant bit first. */
public final class BitBuffer {
    public byte[] data;
    public int limit;
    public int bitPosition;

    public BitBuffer(int limit, byte[] data) {
        this.limit = limit;
        this.data = data;
    }

    public void setPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }

    public void skipBits(int count) {
        bitPosition += count;
    }

    public boolean readBit() {
        return readBits(1) == 1;
    }

    public int readBits(int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = (data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1;
            value = (value << 1) | bit;
            bitPosition++;
        }
        return value;
    }
}
