/*
 * Copies the content type and body out of an Ably HttpCore response; a null response leaves every
 * field null.
 */
package unnamed;

import io.ably.lib.http.HttpCore;

import java.util.List;

/**
 * A response from the service: its content type, body and headers.
 */
public final class HttpResponse {
  public final String contentType;
  public final byte[] body;
  public final HttpCore.Response response;

  public HttpResponse(HttpCore.Response response) {
    this.response = response;
    this.contentType = response == null ? null : response.contentType;
    this.body = response == null ? null : response.body;
  }

  public String getHeader(String name) {
    List<String> values = response == null ? null : response.getHeaderFields(name);
    // Several values join with commas, so ["a", "b"] gives "a,b"; a missing or empty list gives
    // null.
    return values == null || values.isEmpty() ? null : String.join(",", values);
  }
}
