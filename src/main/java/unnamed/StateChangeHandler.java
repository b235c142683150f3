/*
 * Listens for channel state changes and reports exactly once to a CompletionHandler: onComplete
 * when the expected state arrives, or onError with the machine's error message when the state
 * becomes failed. Other states are ignored.
 */
package unnamed;

import io.ably.lib.realtime.ChannelState;

/**
 * Wraps the handling of a state change.
 */
public final class StateChangeHandler implements ChannelStateListener {
  /**
   * The callback to call when the expected state change is detected.
   */
  public final CompletionHandler listener;

  /**
   * The expected state when it is reached.
   */
  public final ChannelState expectedState;

  /**
   * The StateMachine instance.
   */
  public final StateMachine machine;

  /**
   * Constructor.
   *
   * @param machine the StateMachine instance.
   * @param listener the callback to call when the expected state is reached.
   * @param state the expected state.
   */
  public StateChangeHandler(final StateMachine machine, final CompletionHandler listener, final ChannelState state) {
    this.machine = machine;
    this.listener = listener;
    this.expectedState = state;
  }

  @Override
  public final void onStateChanged(final StateEvent event) {
    // The handler removes itself before calling back, so later events cannot fire it again. If the
    // expected state is failed, this branch wins and onComplete is called.
    if (event.state.equals(expectedState)) {
      machine.removeListener(this);
      listener.onComplete();
    } else if (event.state.equals(ChannelState.failed)) {
      machine.removeListener(this);
      listener.onError(machine.errorMessage);
    }
  }
}
