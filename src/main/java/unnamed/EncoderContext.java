/*
 * add returns a context, so field writes can be chained; each write may throw IOException.
 */
package unnamed;

import java.io.IOException;

/**
 * Receives the fields of a value being encoded.
 */
public interface EncoderContext {
    EncoderContext add(FieldSpec field, Object value) throws IOException;
}
