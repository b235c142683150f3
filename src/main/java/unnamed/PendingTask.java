package unnamed;

/**
 * A task waiting on its owner.
 */
public class PendingTask {
}
