/*
 * skipFully takes no allowEndOfInput and returns nothing, so it can report an early end of input
 * only by throwing EOFException.
 */
package unnamed;

import java.io.EOFException;

/**
 * Media data read in order, with a peek position that runs ahead of the read position. A method
 * given allowEndOfInput returns false when the input ends before its first byte; an end met later
 * throws EOFException.
 */
public interface ExtractorInput {
    long getPosition();

    boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException;

    void resetPeekPosition();

    boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws EOFException;

    void skipFully(int length) throws EOFException;
}
