package unnamed;

/** The listener a MinTimestampTracker is given; it is only held. */
public interface Listener {
}
