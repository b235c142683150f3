/*
 * Built with a kind and two untyped operands and then posted as a Runnable; run casts the operands
 * to the types its kind needs.
 */
package unnamed;

import android.app.Application;

/**
 * The steps a recreate posts to the main thread: kind 2 records the relaunch token on the
 * callbacks, kind 3 unregisters the callbacks from the application.
 */
public final class PostedTask implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public PostedTask(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Only kind 2 is tested, so every other kind unregisters, not just 3; first is cast to
        // Application and second to the callbacks, and a mismatched operand throws
        // ClassCastException.
        if (kind == 2) {
            ((RecreateLifecycleCallbacks) first).currentlyRecreatingToken = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((RecreateLifecycleCallbacks) second);
        }
    }
}
