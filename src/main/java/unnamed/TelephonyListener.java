/*
 * Holds the last network type and notifies listeners only when notifyState receives a different
 * value.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the network type and tells its listeners when it changes.
 */
public class TelephonyListener {
    public int networkType;
    public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onNetworkTypeChanged(int networkType);
    }

    public static void notifyState(TelephonyListener observer, int networkType) {
        // Compares and stores under the observer's lock, so two callers cannot both see the same
        // change. Listeners run after the lock is released.
        synchronized (observer) {
            if (observer.networkType == networkType) {
                return;
            }
            observer.networkType = networkType;
        }
        // Iterates over a snapshot, so a listener may add or remove listeners during the call.
        for (Listener listener : observer.listeners) {
            listener.onNetworkTypeChanged(networkType);
        }
    }
}
