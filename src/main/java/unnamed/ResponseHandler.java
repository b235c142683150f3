/*
 * A single method, which may throw AblyException instead of returning a result.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

/**
 * Turns a response, or the error it carried, into a result.
 */
public interface ResponseHandler {
  Object handleResponse(HttpResponse response, ErrorInfo error) throws AblyException;
}
