package unnamed;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final int kind;
    public final Object callback;

    public FrameCallbackAdapter(Object callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        // Kind 0 resumes the continuation on the main dispatcher with the frame time in
        // nanoseconds; other kinds ignore it and run the callback.
        switch (this.kind) {
            case 0:
                ((CancellableContinuation) this.callback).resumeUndispatched(Dispatchers.getMain(), frameTimeNanos);
                return;
            default:
                ((Runnable) this.callback).run();
                return;
        }
    }
}
