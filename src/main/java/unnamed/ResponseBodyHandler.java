/*
 * Converts a response body and its content type into an object array.
 */
package unnamed;

import io.ably.lib.types.AblyException;

public interface ResponseBodyHandler {
    Object[] handleResponseBody(String contentType, byte[] body) throws AblyException;
}
