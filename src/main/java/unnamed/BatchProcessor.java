package unnamed;

import java.util.ArrayList;

/**
 * Runs queued runnables in batches.
 */
public final class BatchProcessor {

    private BatchProcessor() {
    }

    /** Runs and removes up to batchSize runnables from the head of the list. */
    public static void process(int batchSize, ArrayList items) {
        for (int i = 0; i < batchSize && !items.isEmpty(); i++) {
            ((Runnable) items.remove(0)).run();
        }
    }
}
