/*
 * Holds a channel state and a listener list under the object's lock and notifies the listeners of
 * each change.
 */
package unnamed;

import io.ably.lib.realtime.ChannelState;
import io.ably.lib.types.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A channel's state, the listeners told of its changes, and the error of its last failure.
 */
public abstract class StateMachine {
  public ChannelState state = ChannelState.initialized;
  public ErrorInfo errorMessage;
  private final List<ChannelStateListener> listeners = new ArrayList<>();

  public synchronized void addListener(ChannelStateListener listener) {
    listeners.add(listener);
  }

  public synchronized void removeListener(ChannelStateListener listener) {
    listeners.remove(listener);
  }

  /** Moves to a state and tells each listener. */
  public void setState(ChannelState state, ErrorInfo reason) {
    List<ChannelStateListener> told;
    synchronized (this) {
      this.state = state;
      if (reason != null) {
        // A null reason keeps the earlier error, so errorMessage holds the most recent failure.
        errorMessage = reason;
      }
      // Listeners are called on a snapshot outside the lock, so a listener can add or remove
      // listeners without blocking or disturbing the loop.
      told = new ArrayList<>(listeners);
    }
    for (ChannelStateListener listener : told) {
      listener.onStateChanged(new StateEvent(state, reason));
    }
  }
}
