package unnamed;

/**
 * The writer that messages serialize themselves to.
 */
public abstract class MessageWriter {
}
