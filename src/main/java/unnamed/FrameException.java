/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package unnamed;

/** A video frame could not be rendered. */
public final class FrameException extends Exception {
    public FrameException(String message) {
        super(message);
    }
}
