package unnamed;

/** The settings a MinTimestampTracker is given; they are only held. */
public final class Config {
}
