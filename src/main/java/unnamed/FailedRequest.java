/*
 * Carries an AblyException made earlier and replays it on every use: a listener gets its ErrorInfo
 * at once on the caller's thread, and executing the request throws the same exception.
 */
package unnamed;

import io.ably.lib.http.Http;
import io.ably.lib.http.HttpScheduler;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;

/**
 * A request that failed before it was sent: it answers with its error.
 */
public final class FailedRequest extends AblyRequest implements Http.Execute<Void> {
  public final AblyException cause;

  public FailedRequest(AblyException cause) {
    this.cause = cause;
  }

  @Override
  public void addListener(ResultCallback callback) {
    callback.onError(cause.errorInfo);
  }

  @Override
  public void execute(HttpScheduler http, Callback<Void> callback) throws AblyException {
    throw cause;
  }
}
