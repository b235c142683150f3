/*
 * An Ably callback that answers Dart: success passes the page object on unchanged, and failure
 * wraps the ErrorInfo in an AblyException for AblyPlugin.sendError; plugin and context are only
 * held.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;
import io.ably.lib.types.ErrorInfo;

/**
 * Answers Dart with a page of results, or the error.
 */
public final class ResultCallback implements Callback<Object> {
  public final AblyPlugin plugin;
  public final Object context;
  public final MethodResult result;

  public ResultCallback(AblyPlugin plugin, Object context, MethodResult result) {
    this.plugin = plugin;
    this.context = context;
    this.result = result;
  }

  @Override
  public void onSuccess(Object page) {
    result.success(page);
  }

  @Override
  public void onError(ErrorInfo reason) {
    AblyPlugin.sendError(result, AblyException.fromErrorInfo(reason));
  }
}
