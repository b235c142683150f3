/*
 * Built once from an Ably Http and an Execute body; onComplete starts it asynchronously and
 * reports through the callback.
 */
package unnamed;

import io.ably.lib.http.Http;
import io.ably.lib.types.Callback;

/**
 * A request run on a client's HTTP executor, answered through a callback.
 */
public final class ExecutionRequest {
  public final Http.Request<Void> request;

  public ExecutionRequest(Http http, Http.Execute<Void> execute) {
    this.request = http.request(execute);
  }

  public void onComplete(Callback<Void> callback) {
    request.async(callback);
  }
}
