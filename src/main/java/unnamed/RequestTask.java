/*
 * addListener hands the callback to the async call of the wrapped request; DEFAULT is a shared
 * sentinel object.
 */
package unnamed;

/**
 * A request that runs on its client's executor once a listener is given.
 */
public final class RequestTask extends AblyRequest {
  public static final Object DEFAULT = new Object();
  public final HttpRequest request;
  public final int kind;

  public RequestTask(HttpRequest request, int kind) {
    this.request = request;
    this.kind = kind;
  }

  @Override
  public void addListener(ResultCallback callback) {
    request.request.async(callback);
  }
}
