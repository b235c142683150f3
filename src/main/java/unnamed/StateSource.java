package unnamed;

/**
 * Something with a lifecycle that listeners observe.
 */
public interface StateSource {
}
