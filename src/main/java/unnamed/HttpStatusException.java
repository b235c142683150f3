/*
 * Subclasses IOException, so I/O catch blocks also catch a bad status.
 */
package unnamed;

import java.io.IOException;

/**
 * An HTTP reply whose status is not 200.
 */
public class HttpStatusException extends IOException {

    public HttpStatusException(String message) {
        super(message);
    }
}
