/*
 * Adapts an Ably Callback of Void to a PresenceCallback. On success it drops the null value and
 * calls onSuccess with no argument. On error it passes the ErrorInfo through unchanged.
 */
package unnamed;

import io.ably.lib.types.Callback;
import io.ably.lib.types.ErrorInfo;

/**
 * Hands the end of a request with no result on to a completion listener.
 */
public final class ListenerCallback implements Callback<Void> {
  public final PresenceCallback listener;

  public ListenerCallback(PresenceCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onSuccess(Void nothing) {
    listener.onSuccess();
  }

  @Override
  public void onError(ErrorInfo reason) {
    listener.onError(reason);
  }
}
