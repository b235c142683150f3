package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import org.junit.Test;

public class SuspendContinuationTest {
    @Test
    public void aRunSuspendedOnAHeldMutexRunsOnceItIsReleasedAndResumesItsCompletion() {
        AtomicInteger runs = new AtomicInteger();
        AtomicReference<Object> completed = new AtomicReference<>();
        MutexGuard guard = new MutexGuard(runs::incrementAndGet);
        Continuation<Object> completion = new Continuation<Object>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                completed.set(result);
            }
        };
        guard.mutex.tryLock(null);

        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), guard.runLocked(new SuspendContinuation(guard, completion)));
        assertEquals(0, runs.get());

        guard.mutex.unlock(null);
        assertEquals(1, runs.get());
        assertSame(Unit.INSTANCE, completed.get());
        assertEquals(false, guard.mutex.isLocked());
    }
}
