/*
 * An Ably callback: success sends the Long time to Dart, and failure wraps the ErrorInfo in an
 * AblyException for AblyPlugin.sendError.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;
import io.ably.lib.types.ErrorInfo;

/**
 * Answers Dart with the service's time, or the error.
 */
public final class ResultAdapter implements Callback<Long> {
  public final MethodResult result;

  public ResultAdapter(MethodResult result) {
    this.result = result;
  }

  @Override
  public void onSuccess(Long time) {
    result.success(time);
  }

  @Override
  public void onError(ErrorInfo reason) {
    AblyPlugin.sendError(result, AblyException.fromErrorInfo(reason));
  }
}
