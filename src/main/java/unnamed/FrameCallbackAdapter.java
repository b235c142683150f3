package unnamed;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.android.HandlerDispatcherKt;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final int kind;
    public final Object callback;

    public FrameCallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.callback = obj;
    }

    @Override
    public final void doFrame(long j) {
        // Kind 0 passes the frame time in nanoseconds to HandlerDispatcherKt.a; other kinds ignore
        // it and run the callback.
        switch (this.kind) {
            case 0:
                HandlerDispatcherKt.a((CancellableContinuation) this.callback, j);
                return;
            default:
                ((Runnable) this.callback).run();
                return;
        }
    }
}
