/*
 * A checked exception that carries only a message.
 */
package unnamed;

/** The video pipeline could not be set up. */
public final class RenderException extends Exception {
    public RenderException(String message) {
        super(message);
    }
}
