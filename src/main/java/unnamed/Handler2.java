package unnamed;

import android.os.Handler;

/** Posts work to one Handler's looper. */
public final class Handler2 {
    public final Handler handler;

    public Handler2(Handler handler) {
        this.handler = handler;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
