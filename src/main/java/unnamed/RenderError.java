/*
 * Two constructors accept the two failure types; both pass the cause to super and keep the format.
 */
package unnamed;

/** A video sink failure, with the format that was being rendered. */
public final class RenderError extends Exception {
    public final Attachment format;

    public RenderError(RenderException cause, Attachment format) {
        super(cause);
        this.format = format;
    }

    public RenderError(FrameException cause, Attachment format) {
        super(cause);
        this.format = format;
    }
}
