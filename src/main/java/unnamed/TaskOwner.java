package unnamed;

/**
 * What owns a PendingTask.
 */
public class TaskOwner {
}
