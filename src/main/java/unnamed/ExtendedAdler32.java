/*
 * Extends the JDK Adler32 with its own byte count, which every update overload keeps modulo 65521,
 * so getValue can subtract the start offsets from the standard sums; reset clears that count along
 * with the sums.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;

/**
 * Adler-32 variant whose running sums start at 0 instead of 1.
 */
public final class ExtendedAdler32 extends Adler32 {
    // number of bytes processed, modulo 65521
    public volatile int lengthMod;
    
    public ExtendedAdler32() {
        super();
    }
    
    @Override
    public final long getValue() {
        final int value = (int)super.getValue();
        // Standard Adler32 starts sum A at 1, so after n bytes A carries an extra 1 and B an extra
        // n. For the single byte 5, the parent gives A=6 and B=6 with lengthMod=1, so low=5 and
        // high=5. With no input the parent gives 1, which becomes 0.
        int low = ((value & 0xFFFF) - 1) % 65521;
        int high = ((value >>> 16) - this.lengthMod) % 65521;
        // Java's % keeps the sign, so a negative difference is lifted back into 0..65520; an A of
        // 0 gives -1, then 65520.
        if (low < 0) {
            low += 65521;
        }
        if (high < 0) {
            high += 65521;
        }
        return (low | high << 16) & 0xFFFFFFFFL;
    }
    
    @Override
    public final void reset() {
        super.reset();
        this.lengthMod = 0;
    }
    
    @Override
    public final void update(final int b) {
        super.update(b);
        this.lengthMod = (int)((this.lengthMod + 1L) % 65521L);
    }
    
    @Override
    public final void update(final byte[] array, final int offset, final int length) {
        super.update(array, offset, length);
        this.lengthMod = (int)((this.lengthMod + (long)length) % 65521L);
    }
    
    @Override
    public final void update(final byte[] array) {
        this.update(array, 0, array.length);
    }
    
    @Override
    public final void update(final ByteBuffer byteBuffer) {
        // Copies in 2048-byte chunks through the array overload so every byte is counted, and
        // consumes the buffer up to its limit.
        final byte[] array = new byte[2048];
        int min;
        while ((min = Math.min(2048, byteBuffer.remaining())) > 0) {
            byteBuffer.get(array, 0, min);
            this.update(array, 0, min);
        }
    }
}
