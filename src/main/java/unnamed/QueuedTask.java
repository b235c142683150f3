/*
 * Wraps a Runnable unchanged and adds no behaviour.
 */
package unnamed;

/**
 * A task waiting in a TaskQueue.
 */
public class QueuedTask {
    public final Runnable runnable;

    public QueuedTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
