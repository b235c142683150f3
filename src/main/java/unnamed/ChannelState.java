package unnamed;

/**
 * The states of a realtime channel.
 */
public enum ChannelState {
  initialized, attaching, attached, detaching, detached, failed, suspended
}
