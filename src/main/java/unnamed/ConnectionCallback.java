/*
 * Keeps a set of network listeners and fans each connectivity change out to all of them.
 */
package unnamed;

import io.ably.lib.types.ErrorInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The network's connectivity, told to each listener as it changes.
 */
public class ConnectionCallback {
    /**
     * A HashSet, so a listener added twice is still notified only once.
     */
    public final HashSet<NetworkCallbacks> listeners = new HashSet<>();

    public synchronized void addListener(NetworkCallbacks listener) {
        listeners.add(listener);
    }

    public void onConnected() {
        for (NetworkCallbacks listener : snapshot()) {
            listener.onNetworkAvailable();
        }
    }

    public void onConnectionError(ErrorInfo reason) {
        for (NetworkCallbacks listener : snapshot()) {
            listener.onNetworkUnavailable(reason);
        }
    }

    /**
     * Listeners run on a copy taken under the lock. This means listeners can be added during a
     * notification without a ConcurrentModificationException, and the lock is not held while they
     * run.
     */
    private synchronized ArrayList<NetworkCallbacks> snapshot() {
        return new ArrayList<>(listeners);
    }
}
