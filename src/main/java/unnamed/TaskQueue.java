/*
 * Plain holder: the waiting QueuedTasks in list order, and the active one, untyped.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Tasks that wait while another one is active.
 */
public class TaskQueue {
    public final ArrayList<QueuedTask> pending = new ArrayList<>();
    public Object active;
}
