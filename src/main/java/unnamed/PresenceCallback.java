/*
 * Passed to Ably as a completion listener; whichever method Ably calls answers the Dart call
 * through result.
 */
package unnamed;

import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

/**
 * Answers Dart once an operation completes: null, or the error.
 */
public final class PresenceCallback implements CompletionListener {
  public final AblyPlugin plugin;
  public final MethodResult result;

  public PresenceCallback(AblyPlugin plugin, MethodResult result) {
    this.plugin = plugin;
    this.result = result;
  }

  @Override
  public void onSuccess() {
    result.success(null);
  }

  @Override
  public void onError(ErrorInfo reason) {
    // The ErrorInfo is wrapped in an AblyException, the type AblyPlugin.sendError takes.
    AblyPlugin.sendError(result, AblyException.fromErrorInfo(reason));
  }
}
