/*
 * Records the connection state at construction and blocks callers until that state changes or the
 * waiter is closed.
 */
package unnamed;

import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.types.ErrorInfo;

/**
 * Waits for a connection's state to change, as an auth update does until it is connected again.
 */
public class ConnectionWaiter {
    public final ConnectionManager manager;
    private ConnectionState seen;
    public boolean closed;

    public ConnectionWaiter(ConnectionManager manager) {
        this.manager = manager;
        this.seen = manager.connection.state;
    }

    /** Blocks until the state differs from the one last seen; the reason given for it. */
    public static ErrorInfo waitFor(ConnectionWaiter waiter) {
        ConnectionManager manager = waiter.manager;
        synchronized (manager) {
            // The condition is re-checked after every wakeup, so spurious wakeups and
            // notifications that did not change the state keep the thread waiting.
            while (manager.connection.state == waiter.seen && !waiter.closed) {
                try {
                    manager.wait();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and the wait ends early, returning the
                    // current reason even though the state may not have changed.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            // Updating seen makes the next waitFor block until the following change instead of
            // returning at once.
            waiter.seen = manager.connection.state;
            return manager.currentState.reason;
        }
    }

    public static void close(ConnectionWaiter waiter) {
        synchronized (waiter.manager) {
            // Setting the flag under the monitor and then notifying means an already-blocked
            // waiter sees it; once closed, waitFor returns immediately.
            waiter.closed = true;
            waiter.manager.notifyAll();
        }
    }
}
