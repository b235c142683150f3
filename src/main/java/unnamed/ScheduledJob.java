/*
 * A single callback with no arguments or result that does one unit of work.
 */
package unnamed;

/**
 * A job a posted task runs.
 */
public interface ScheduledJob {
    void runJob();
}
