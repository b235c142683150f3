/*
 * Runnables queue in items until flush runs them in the order they were added.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Runnables held until the queue is flushed.
 */
public class PendingQueue {
    public final ArrayList<Runnable> items = new ArrayList<>();

    public void flush() {
        // Works on a copy and clears the queue first, so runnables added during the flush wait for
        // the next one. If one runnable throws, the rest are not run and are already gone.
        ArrayList<Runnable> run = new ArrayList<>(items);
        items.clear();
        for (Runnable item : run) {
            item.run();
        }
    }
}
