/*
 * Implementations report position in microseconds, take and return playback settings, and say
 * whether silence is skipped.
 */
package unnamed;

/** A clock that gives the media position and plays at the given playback settings. */
public interface PositionClock {
    void setPlaybackParameters(PlaybackSettings playbackParameters);

    PlaybackSettings getPlaybackParameters();

    long getPositionUs();

    boolean isSkippingSilence();
}
