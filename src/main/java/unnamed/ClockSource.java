package unnamed;

/** The renderer whose clock a DelegatingMediaClock follows; it is only held. */
public interface ClockSource {
}
