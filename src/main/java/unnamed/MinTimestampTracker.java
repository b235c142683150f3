/*
 * Keeps the smallest timestamp seen for each key, fed by code-1 messages that arrive on a Handler
 * built around this callback. Once released is set, every message is swallowed and the map stays
 * unchanged.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.TreeMap;

/** Records the minimum timestamp seen for each key. */
public final class MinTimestampTracker implements Handler.Callback {

    public Clock clock;
    /** Minimum timestamp recorded for each key. */
    public final TreeMap minTimes;

    public final Config config;
    public final Listener listener;
    public final Handler handler;
    public final Queue pendingQueue;
    public boolean started;
    public boolean paused;
    public boolean released;

    public MinTimestampTracker(Clock clock, Listener listener, Config config) {
        this.clock = clock;
        this.listener = listener;
        this.config = config;
        this.minTimes = new TreeMap();
        this.handler = HandlerUtil.createHandler(this);
        this.pendingQueue = new Queue(1);
    }

    @Override
    public final boolean handleMessage(Message msg) {
        if (released) {
            return true;
        }
        // Other codes return false, which under the Handler.Callback contract means not handled.
        if (msg.what != 1) {
            return false;
        }

        TimedValue pair = (TimedValue) msg.obj;
        long timestamp = pair.timestamp;

        TreeMap minTimes = this.minTimes;
        // TreeMap needs keys it can compare with each other.
        Long current = (Long) minTimes.get(pair.key);

        if (current == null) {
            minTimes.put(pair.key, timestamp);
            return true;
        }
        // Example: with 500 stored, an incoming 300 replaces it, while an incoming 700 or 500
        // leaves 500 in place.
        if (current > timestamp) {
            minTimes.put(pair.key, timestamp);
        }

        return true;
    }
}
