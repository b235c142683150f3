/*
 * Each runLocked call either takes the mutex and runs work, or parks on the mutex and finishes on
 * resumption. The continuation's label, result and saved mutex carry the state between the two
 * entries. Every call on this guard shares the one mutex, so their work never overlaps.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Runs its work while holding its mutex, as a compiled suspend function does. While another holder
 * has the mutex, runLocked waits on it with the continuation and returns COROUTINE_SUSPENDED; the
 * mutex resumes the continuation, whose invokeSuspend comes back here at label 1.
 */
public final class MutexGuard {
    /**
     * Created unlocked.
     */
    public final Mutex mutex = MutexKt.Mutex(false);
    public final Runnable work;

    public MutexGuard(Runnable work) {
        this.work = work;
    }

    public Object runLocked(SuspendContinuation continuation) {
        // A resumption arrives with the sign bit set; it carries on at the saved label.
        continuation.label &= Integer.MAX_VALUE;
        // Rethrows a failure the continuation was resumed with, such as cancellation while
        // waiting, before any work runs.
        ResultKt.throwOnFailure(continuation.result);
        // Label 0 is a fresh call. A call resumed at label 1 skips locking, because the mutex has
        // already granted the lock.
        if (continuation.label == 0) {
            // Saved on the continuation so the unlock below, which may run after resumption,
            // releases this same mutex.
            continuation.mutex = mutex;
            continuation.delegate = this;
            continuation.label = 1;
            if (mutex.lock(null, continuation) == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return IntrinsicsKt.getCOROUTINE_SUSPENDED();
            }
        }
        try {
            work.run();
        } finally {
            // In finally, so the mutex is released even when work throws.
            continuation.mutex.unlock(null);
        }
        // Label 2 marks the call as finished.
        continuation.label = 2;
        return Unit.INSTANCE;
    }
}
