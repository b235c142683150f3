/*
 * Checked, as an IOException, so parse failures travel through the same throws clauses as read
 * failures.
 */
package unnamed;

import java.io.IOException;

/** Media data that cannot be parsed. */
public class ParserException extends IOException {
    public ParserException(String message) {
        super(message);
    }
}
