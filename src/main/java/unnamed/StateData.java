package unnamed;

/**
 * The data that goes with a Stateful's state.
 */
public interface StateData {
}
