package unnamed;

/**
 * Marks a class whose methods observe a lifecycle.
 */
public interface Target {
}
