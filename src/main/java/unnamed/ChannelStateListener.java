/*
 * Has a single method, so a lambda can receive each channel StateEvent.
 */
package unnamed;

/**
 * Told of each change of a channel's state.
 */
public interface ChannelStateListener {
  void onStateChanged(StateEvent event);
}
