/*
 * Wraps Http.request around a RequestAction once, at construction, and keeps the Ably request it
 * returns.
 */
package unnamed;

import io.ably.lib.http.Http;

/**
 * An action on a client's HTTP executor.
 */
public final class HttpRequest {
  public final Http.Request<Object> request;

  public HttpRequest(Http http, RequestAction action) {
    this.request = http.request(action);
  }
}
