package unnamed;

import io.ably.lib.http.Http;

/**
 * An action on a client's HTTP executor.
 */
public final class ChannelRequest {
  public final Http.Request<Object> request;

  public ChannelRequest(Http http, RequestAction action) {
    this.request = http.request(action);
  }
}
