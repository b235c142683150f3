/*
 * Immutable, so DEFAULT can be shared; any other speed needs a new instance.
 */
package unnamed;

/** The playback speed; 1 plays in real time. */
public final class PlaybackSettings {
    public static final PlaybackSettings DEFAULT = new PlaybackSettings(1.0f);

    public final float speed;

    public PlaybackSettings(float speed) {
        this.speed = speed;
    }
}
