package unnamed;

import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

/**
 * Runs its work while holding its mutex. While another holder has the mutex, runLocked returns
 * COROUTINE_SUSPENDED and the continuation's invokeSuspend runs it again later.
 */
public final class MutexGuard {
    public final Mutex mutex = MutexKt.Mutex(false);
    public final Runnable work;

    public MutexGuard(Runnable work) {
        this.work = work;
    }

    public Object runLocked(SuspendContinuation continuation) {
        // A resumption arrives with the sign bit set; it carries on with the same continuation.
        continuation.label &= Integer.MAX_VALUE;
        continuation.mutex = mutex;
        continuation.delegate = this;
        if (!mutex.tryLock(null)) {
            continuation.label = 1;
            return IntrinsicsKt.getCOROUTINE_SUSPENDED();
        }
        try {
            work.run();
        } finally {
            mutex.unlock(null);
        }
        continuation.label = 2;
        return Unit.INSTANCE;
    }
}
