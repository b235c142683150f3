/*
 * Reports through return values rather than exceptions: read, skipPending and write each return -1
 * for a broken link, and callers must check every result.
 */
package unnamed;

/**
 * A byte link to the terminal (Bluetooth, USB or TCP) that AppContext frames its messages on.
 */
public interface NepConnection {

    /** Drops the link; 1 when done. */
    int close();

    /** Reads up to length bytes within timeout ms: the count, 0 for none, -1 on a broken link. */
    int read(byte[] data, int off, int length, int timeout, boolean firstread);

    boolean isAvailable();

    /** Discards input already buffered: 0, or -1 on a broken link. */
    int skipPending();

    /** Re-arms the link before a request. */
    void reset();

    /** Writes length bytes of data: length, or -1 on failure. */
    int write(int length, byte[] data);
}
