/*
 * Tracks the codec's position; both buffer indices start at -1 until a buffer has been seen.
 */
package unnamed;

/** The codec's position and the indices of its last input and output buffers (-1 for none). */
public final class CodecState {
    public long positionUs;
    public long lastOutputIndex = -1L;
    public long lastInputIndex = -1L;
}
