/*
 * Pairs a name, which TaskRunner.run gives to the running thread, with a Queue that only records
 * the runner. Every TaskInfo builds its own Queue.
 */
package unnamed;

/**
 * The queue a task was scheduled on.
 */
public class TaskInfo {
    public final Queue queue;
    public final String name;

    public TaskInfo(TaskRunner runner, String name) {
        this.queue = new Queue(runner);
        this.name = name;
    }

    public static final class Queue {
        public final TaskRunner runner;

        Queue(TaskRunner runner) {
            this.runner = runner;
        }
    }
}
