/*
 * Holds one immutable position value that loading resumes from.
 */
package unnamed;

/** The state a loader continues loading from: the playback position. */
public final class LoadingInfo {
    public final long positionUs;

    public LoadingInfo(long positionUs) {
        this.positionUs = positionUs;
    }
}
