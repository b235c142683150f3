/*
 * The root record and every per-call record share one synchronized map with weak keys, so an entry
 * can also vanish once its key object is garbage-collected.
 */
package unnamed;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The calls still waiting for their outcome, each with whether it shuts down with the client; a
 * record made for one call removes it once its task completes.
 */
public class InFlightCalls {
    public final Map<Object, Boolean> callbacks;
    public final CompletionSource source;

    public InFlightCalls() {
        this.callbacks = Collections.synchronizedMap(new WeakHashMap<>());
        this.source = null;
    }

    public InFlightCalls(InFlightCalls calls, CompletionSource source) {
        // Shares the map rather than copying it, so a removal by any record shows in all of them.
        this.callbacks = calls.callbacks;
        this.source = source;
    }

    public void onComplete(ResultHandler task) {
        callbacks.remove(source);
    }
}
