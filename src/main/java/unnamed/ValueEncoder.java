/*
 * A single-method contract: encode writes one value into an opaque context and may throw
 * IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Writes the fields of a value into an encoder context.
 */
public interface ValueEncoder {
    void encode(Object value, Object context) throws IOException;
}
