/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner (the app calls its private members by
 * R8 names that no published jar has): counts started and resumed activities, and posts the
 * delayed pause and stop when the last one pauses.
 */
package androidx.lifecycle;

import android.os.Handler;
import android.os.Looper;
import unnamed.LifecycleEvent;
import unnamed.LifecycleEventRegistry;
import unnamed.TaskDispatcher2;

public class ProcessLifecycleOwner {
    static final long TIMEOUT_MS = 700;

    public static final ProcessLifecycleOwner newInstance = new ProcessLifecycleOwner();

    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleEventRegistry registry = new LifecycleEventRegistry();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable delayedPauseRunnable = new TaskDispatcher2(this, 15);

    public void activityStarted() {
        startedCounter++;
        if (startedCounter == 1 && stopSent) {
            registry.handleLifecycleEvent(LifecycleEvent.ON_START);
            stopSent = false;
        }
    }

    public void activityResumed() {
        resumedCounter++;
        if (resumedCounter == 1) {
            if (pauseSent) {
                registry.handleLifecycleEvent(LifecycleEvent.ON_RESUME);
                pauseSent = false;
            } else {
                handler.removeCallbacks(delayedPauseRunnable);
            }
        }
    }

    public void activityPaused() {
        resumedCounter--;
        if (resumedCounter == 0) {
            handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS);
        }
    }

    public void activityStopped() {
        startedCounter--;
        if (startedCounter == 0 && pauseSent) {
            registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
            stopSent = true;
        }
    }
}
