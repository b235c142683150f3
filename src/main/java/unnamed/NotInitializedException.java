/*
 * Unchecked, so build paths can throw it without declaring it; its message is fixed.
 */
package unnamed;

/**
 * Thrown when a built message is missing required fields.
 */
public final class NotInitializedException extends RuntimeException {
    public NotInitializedException() {
        super("Message was missing required fields.");
    }
}
