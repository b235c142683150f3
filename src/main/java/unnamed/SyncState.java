/*
 * Mutable public timing record whose three times start at -9223372036854775807. setState only
 * assigns state, so callers can also write the fields directly.
 */
package unnamed;

/** Timing of the frames released to the output, with the codec's position. */
public final class SyncState {
    public final CodecState codecState = new CodecState();
    public long lastSyncTimeUs = -9223372036854775807L;
    public long pendingTimeUs = -9223372036854775807L;
    public long lastErrorTimeUs = -9223372036854775807L;
    public int state;

    public void setState(int state) {
        this.state = state;
    }
}
