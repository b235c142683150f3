package unnamed;

/**
 * An object a task only touches to keep it reachable until the task runs.
 */
public class IdleTarget {
}
