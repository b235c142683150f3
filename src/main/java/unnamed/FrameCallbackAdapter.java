package unnamed;

import android.view.Choreographer;

import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.Dispatchers;

public final class FrameCallbackAdapter implements Choreographer.FrameCallback {
    public final int kind;
    public final Object callback;

    public FrameCallbackAdapter(Object obj, int i) {
        this.kind = i;
        this.callback = obj;
    }

    @Override
    public final void doFrame(long j) {
        // Kind 0 resumes the continuation on the main dispatcher with the frame time in
        // nanoseconds; other kinds ignore it and run the callback.
        switch (this.kind) {
            case 0:
                ((CancellableContinuation) this.callback).resumeUndispatched(Dispatchers.getMain(), j);
                return;
            default:
                ((Runnable) this.callback).run();
                return;
        }
    }
}
