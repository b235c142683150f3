package unnamed;

import kotlinx.coroutines.sync.Mutex;

public final class SuspendContinuation extends BaseContinuation {
    public final MutexGuard owner;
    public Mutex mutex;
    public MutexGuard delegate;
    public Object result;
    public int label;

    public SuspendContinuation(MutexGuard owner, BaseContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption. runLocked re-enters using the saved result and label.
        this.label |= Integer.MIN_VALUE;

        return this.owner.runLocked(this);
    }
}
