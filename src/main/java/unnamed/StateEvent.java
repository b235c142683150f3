/*
 * An immutable pair of the state a channel entered and the error given with it, which can be null.
 */
package unnamed;

import io.ably.lib.realtime.ChannelState;
import io.ably.lib.types.ErrorInfo;

/**
 * A channel's change of state, and why.
 */
public final class StateEvent {
  public final ChannelState state;
  public final ErrorInfo reason;

  public StateEvent(ChannelState state, ErrorInfo reason) {
    this.state = state;
    this.reason = reason;
  }
}
