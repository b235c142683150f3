package unnamed;

/**
 * Handles the events of a codec.
 */
public interface EventHandler {
}
