package unnamed;

import java.io.EOFException;

/**
 * An ExtractorInput over bytes held in memory. peekPosition counts from the read position. The
 * peek methods return false instead of throwing when the bytes run out.
 */
public final class BufferedExtractorInput implements ExtractorInput {
    public final byte[] data;
    public int position;
    public int peekPosition;

    public BufferedExtractorInput(byte[] data) {
        this.data = data;
    }

    @Override
    public long getPosition() {
        return position;
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) {
        int start = position + peekPosition;
        if (start + length > data.length) {
            return false;
        }
        System.arraycopy(data, start, target, offset, length);
        peekPosition += length;
        return true;
    }

    public boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        if (position + peekPosition + length > data.length) {
            return false;
        }
        peekPosition += length;
        return true;
    }

    @Override
    public void resetPeekPosition() {
        peekPosition = 0;
    }

    /** Reads up to length bytes; -1 at the end of the input. */
    public int read(byte[] target, int offset, int length) {
        if (position >= data.length) {
            return -1;
        }
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, target, offset, count);
        consumed(count);
        return count;
    }

    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException {
        if (allowEndOfInput && position == data.length) {
            return false;
        }
        if (position + length > data.length) {
            throw new EOFException();
        }
        System.arraycopy(data, position, target, offset, length);
        consumed(length);
        return true;
    }

    @Override
    public void skipFully(int length) throws EOFException {
        if (position + length > data.length) {
            throw new EOFException();
        }
        consumed(length);
    }

    private void consumed(int count) {
        position += count;
        peekPosition = Math.max(0, peekPosition - count);
    }
}
