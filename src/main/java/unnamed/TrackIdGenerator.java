/*
 * Integer.MIN_VALUE in trackId marks that no id exists yet; formatId stays empty until the first
 * generateNewId. The first call gives firstId, and each later call adds increment.
 */
package unnamed;

/**
 * Hands out track ids: each generateNewId() moves to the next id, kept in trackId, with its text
 * in formatId. checkIdGenerated() checks that an id has been made.
 */
public final class TrackIdGenerator {
    private final int firstId;
    private final int increment;
    public int trackId;
    public String formatId;

    public TrackIdGenerator(int firstId, int increment) {
        this.firstId = firstId;
        this.increment = increment;
        this.trackId = Integer.MIN_VALUE;
        this.formatId = "";
    }

    public void generateNewId() {
        // Example: with firstId 1 and increment 2, ids go 1, 3, 5, and formatId goes "1", "3",
        // "5".
        trackId = trackId == Integer.MIN_VALUE ? firstId : trackId + increment;
        formatId = String.valueOf(trackId);
    }

    public void checkIdGenerated() {
        if (trackId == Integer.MIN_VALUE) {
            throw new IllegalStateException("generateNewId() must be called before the ids are read.");
        }
    }
}
