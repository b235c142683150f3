/*
 * Keeps the suspended state of MutexGuard.runLocked across suspension. On resume it stores the
 * result, sets the high bit of label and calls runLocked again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

public final class SuspendContinuation extends ContinuationImpl {
    public final MutexGuard owner;
    public Mutex mutex;
    public MutexGuard delegate;
    public Object result;
    public int label;

    public SuspendContinuation(MutexGuard owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The sign bit marks the call as a resumption rather than a fresh entry.
        this.label |= Integer.MIN_VALUE;

        return this.owner.runLocked(this);
    }
}
