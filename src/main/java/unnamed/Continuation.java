package unnamed;

/**
 * A suspended computation that is resumed with a result.
 */
public interface Continuation {
}
