/*
 * Records the last event and then passes it synchronously to each observer in turn. The
 * copy-on-write list lets observers be added or removed during dispatch without disturbing the
 * loop in progress.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A lifecycle's current state, moved by events and reported to its observers.
 */
public class LifecycleEventRegistry {
    public final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();
    public LifecycleEvent lastEvent;

    public interface Observer {
        void onStateChanged(LifecycleEvent event);
    }

    public void handleLifecycleEvent(LifecycleEvent event) {
        lastEvent = event;
        for (Observer observer : observers) {
            observer.onStateChanged(event);
        }
    }
}
