/*
 * Handler.post returns false when the queue refuses the runnable, usually because its looper is
 * quitting; that result is passed back unchanged.
 */
package unnamed;

import android.os.Handler;

/** Posts work to one Handler's looper. */
public final class HandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
