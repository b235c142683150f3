/*
 * Static helpers: trace logs at FINE level the queue name, a message and the task's runnable.
 */
package unnamed;

/**
 * Logs a task's progress on the TaskRunner's logger.
 */
public final class TaskLog {

    private TaskLog() {
    }

    public static void trace(TaskNode task, TaskInfo info, String message) {
        TaskRunner.logger.fine(info.name + " " + message + ": " + task.runnable);
    }

    /** A nanosecond duration in milliseconds, as "  12 ms". */
    public static String toMillis(long nanos) {
        // Integer division truncates: 12,999,999 ns prints as "  12 ms".
        return String.format("%4d ms", nanos / 1_000_000L);
    }
}
