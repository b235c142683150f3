package unnamed;

/**
 * Records the outcome of a primitive's operations.
 */
public interface Monitor {
}
