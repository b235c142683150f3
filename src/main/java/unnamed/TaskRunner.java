package unnamed;

/**
 * Runs queued tasks on its threads.
 */
public class TaskRunner {
}
