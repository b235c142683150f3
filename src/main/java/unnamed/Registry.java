/*
 * Owns one TrackTable, created with each instance.
 */
package unnamed;

/**
 * What a session holds: its tracks.
 */
public class Registry {
    public final TrackTable tracks = new TrackTable();
}
