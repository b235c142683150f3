/*
 * Immutable pairing of a task's TaskInfo, whose name TaskRunner.run uses, with the Runnable to
 * execute.
 */
package unnamed;

/**
 * A task scheduled on a TaskRunner: its work and the queue it came from.
 */
public class TaskNode {
    public final TaskInfo info;
    public final Runnable runnable;

    public TaskNode(TaskInfo info, Runnable runnable) {
        this.info = info;
        this.runnable = runnable;
    }
}
