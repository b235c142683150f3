/*
 * Given to Ably's HTTP layer, execute issues a GET with the request's path, header parameters and
 * query parameters.
 */
package unnamed;

import io.ably.lib.http.Http;
import io.ably.lib.http.HttpScheduler;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;

/**
 * Sends a request's GET and hands its response to the request's handler.
 */
public final class RequestAction implements Http.Execute<Object> {
  public final int kind;
  public final ApiRequest request;
  public final ResponseHandler handler;

  public RequestAction(int kind, ApiRequest request, ResponseHandler handler) {
    this.kind = kind;
    this.request = request;
    this.handler = handler;
  }

  @Override
  public void execute(HttpScheduler http, Callback<Object> callback) throws AblyException {
    // Both the raw response, wrapped in HttpResponse, and any error are passed to the handler,
    // which decides the result.
    http.get(request.path, request.headerParams, request.queryParams,
        (response, error) -> handler.handleResponse(new HttpResponse(response), error), true, callback);
  }
}
