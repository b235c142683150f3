/*
 * Each schedule adds its task to the ready deque and hands a new TaskDispatcher to the backend
 * pool. nextTask takes tasks off the front of the deque, and run executes one under its queue's
 * name.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * Runs queued tasks on its threads.
 */
public class TaskRunner {
    public static final Logger logger = Logger.getLogger(TaskRunner.class.getName());

    public final Backend backend = new Backend();
    private final ArrayDeque<TaskNode> ready = new ArrayDeque<>();

    public static final class Backend {
        /**
         * Core size 0 with a SynchronousQueue: each execute reuses an idle thread or starts a new
         * one, and idle threads end after 60 seconds.
         */
        public final Object executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                new SynchronousQueue<>());
    }

    /** Queues the task and starts a thread to run the queue. */
    public void schedule(TaskNode task) {
        synchronized (this) {
            ready.add(task);
        }
        ((ThreadPoolExecutor) backend.executor).execute(new TaskDispatcher(this, 15));
    }

    public TaskNode nextTask() {
        // Returns null when nothing is waiting.
        return ready.poll();
    }

    public static void run(TaskRunner runner, TaskNode task) {
        Thread thread = Thread.currentThread();
        String name = thread.getName();
        // The thread carries the task's name while the task runs; finally restores the old name
        // even if the task throws.
        thread.setName(task.info.name);
        try {
            task.runnable.run();
        } finally {
            thread.setName(name);
        }
    }
}
