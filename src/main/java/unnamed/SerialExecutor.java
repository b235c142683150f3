/*
 * Runs queued tasks strictly one after another on a backing executor, whatever threads that
 * executor uses.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs submitted tasks one after another on a backing executor.
 */
public class SerialExecutor {
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    private Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void submit(Runnable task) {
        tasks.add(() -> {
            try {
                task.run();
            } finally {
                // This call sits in finally, so a task that throws still starts the next one.
                scheduleNext();
            }
        });
        // A null active means the chain is idle; otherwise the running task's wrapper starts this
        // one when it ends.
        if (active == null) {
            scheduleNext();
        }
    }

    private synchronized void scheduleNext() {
        active = tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
