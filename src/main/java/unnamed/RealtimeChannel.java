/*
 * Adds a detach timer to the state machine, with two helpers for reporting detach outcomes.
 */
package unnamed;

import io.ably.lib.realtime.ChannelState;
import io.ably.lib.types.ErrorInfo;

import java.util.Timer;

/**
 * A realtime channel's state with the timer of a detach in flight.
 */
public class RealtimeChannel extends StateMachine {
  public Timer detachTimer;

  /**
   * A null listener is allowed and means the error is not reported.
   */
  public static void reportError(CompletionHandler listener, ErrorInfo reason) {
    if (listener != null) {
      listener.onError(reason);
    }
  }

  /** A detach that failed leaves the channel as it was before the detach began. */
  public void handleDetachFailure(ChannelState previousState, ErrorInfo reason, boolean retry) {
    setState(previousState, reason);
  }
}
