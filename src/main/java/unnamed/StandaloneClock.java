/*
 * Tracks a base position and the elapsed real time at which that base was taken. start,
 * resetPosition and setPlaybackParameters move the base, and getPositionUs adds the elapsed time
 * scaled by speed.
 */
package unnamed;

/**
 * A media clock driven by the elapsed real time of its time source: once started, the position
 * moves on from the last reset position at the playback speed.
 */
public final class StandaloneClock {
    private final Clock clock;
    public PlaybackSettings playbackParameters = PlaybackSettings.DEFAULT;
    public boolean started;
    public long baseUs;
    public long baseElapsedMs;

    public StandaloneClock(Clock clock) {
        this.clock = clock;
    }

    public void start() {
        // Starting twice keeps the first base time.
        if (!started) {
            baseElapsedMs = clock.elapsedRealtime();
            started = true;
        }
    }

    public void resetPosition(long positionUs) {
        baseUs = positionUs;
        // A stopped clock only stores the base position; its time base is taken at start.
        if (started) {
            baseElapsedMs = clock.elapsedRealtime();
        }
    }

    /** A running clock first takes its current position as the base, so no time is lost. */
    public void setPlaybackParameters(PlaybackSettings playbackParameters) {
        if (started) {
            resetPosition(getPositionUs());
        }
        this.playbackParameters = playbackParameters;
    }

    public long getPositionUs() {
        if (!started) {
            return baseUs;
        }
        long elapsedMs = clock.elapsedRealtime() - baseElapsedMs;
        // For example, a base of 1,000,000 us with 2000 ms elapsed at speed 1.5 gives 1,000,000 +
        // 3,000,000 = 4,000,000 us.
        return baseUs + (long) (elapsedMs * 1000L * (double) playbackParameters.speed);
    }
}
