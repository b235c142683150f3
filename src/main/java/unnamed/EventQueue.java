/*
 * Lifecycle and submission operations for an event queue: start it, enqueue single events or
 * batches, flush, reconfigure from a Bundle, shut it down and dispose of it.
 */
package unnamed;

import android.os.Bundle;

public interface EventQueue {
    void dispose();

    void enqueueBatch(int type, int size, long time, int flags);

    void enqueueEvent(int type, EventPayload payload, long time, int flags);

    void flush();

    void shutdown();

    void start();

    void updateConfig(Bundle bundle);
}
