/*
 * Runs the task's listener directly on the calling thread; the stored kind does not change what
 * run does.
 */
package unnamed;

/**
 * Calls a ListenerTask's listener.
 */
public final class ListenerRunnable implements Runnable {
    public final ListenerTask task;
    public final int kind;

    public ListenerRunnable(ListenerTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void run() {
        task.listener.run();
    }
}
