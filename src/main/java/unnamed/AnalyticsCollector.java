/*
 * sendEvent records the event's time under its flag, then hands the event to every registered
 * listener through ListenerEvent.invoke. Times come from elapsedRealtime, which keeps counting
 * through sleep and ignores wall-clock changes.
 */
package unnamed;

import android.os.SystemClock;
import android.util.SparseArray;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends playback events to its listeners, keeping the time of the latest event of each kind.
 */
public class AnalyticsCollector {
    public final SparseArray<Long> eventTimes = new SparseArray<>();
    public final Listeners listeners = new Listeners();

    public long currentEventTime() {
        return SystemClock.elapsedRealtime();
    }

    public void sendEvent(long eventTime, int eventFlag, ListenerEvent event) {
        // The time is stored even after release, when no listener hears the event.
        eventTimes.put(eventFlag, eventTime);
        listeners.send(eventFlag, event);
    }

    public interface Listener {
        void onEvent(int eventFlag, int eventKind);
    }

    public static final class Listeners {
        /**
         * Copy-on-write, so a listener may add or remove listeners while send iterates.
         */
        public final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        public boolean released;

        public void send(int eventFlag, ListenerEvent event) {
            if (!released) {
                for (Listener listener : listeners) {
                    event.invoke(listener, eventFlag);
                }
            }
        }

        public void release() {
            released = true;
            listeners.clear();
        }
    }
}
