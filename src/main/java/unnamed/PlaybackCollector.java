/*
 * Each collector gets its own MediaPeriodTracker, created with it, along with the fixed player it
 * watches.
 */
package unnamed;

/**
 * Collects playback analytics for one player.
 */
public class PlaybackCollector {
    public final PlayerHandle player;
    public final MediaPeriodTracker periodTracker = new MediaPeriodTracker();

    public PlaybackCollector(PlayerHandle player) {
        this.player = player;
    }
}
