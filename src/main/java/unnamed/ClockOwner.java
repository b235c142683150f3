package unnamed;

/** Told of playback setting changes by a DelegatingMediaClock; it is only held. */
public interface ClockOwner {
}
