/*
 * A ParserException that carries only a message, with no cause.
 */
package unnamed;

/** A container whose data breaks its own format. */
public final class MalformedDataException extends ParserException {
    public MalformedDataException(String message) {
        super(message);
    }
}
