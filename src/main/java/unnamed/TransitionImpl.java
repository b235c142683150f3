package unnamed;

/**
 * Runs fragment transitions on one transition framework.
 */
public class TransitionImpl {
}
