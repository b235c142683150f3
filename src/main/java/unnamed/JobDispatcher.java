/*
 * Packs many unrelated small jobs into one Runnable. The constructor stores a target and an
 * integer kind, and run switches on kind to a private method that casts target to the type that
 * job needs. Each job reads and writes only fields of its own target, so the dispatcher holds no
 * state beyond its two final fields. A kind paired with a target of the wrong class fails with a
 * ClassCastException when run, not when constructed. Several jobs change counters or flags on
 * their target, so running the same instance twice can have a different effect the second time.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.ProcessLifecycleOwner;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewsController;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * One Runnable shape for many unrelated jobs: kind picks the job, and target is cast to the type
 * that job expects.
 */
public final class JobDispatcher implements Runnable {
    /**
     * Fixed at construction, so one instance runs the same job every time it is run.
     */
    public final int kind;
    /**
     * Stored untyped and cast by each job, so the caller must pair the kind with a target of the
     * matching class.
     */
    public final Object target;

    /**
     * Takes target before kind, and nothing here checks that the two belong together.
     */
    public JobDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private void invalidateMenu() {
        ((MenuHostActivity) this.target).invalidateMenu();
    }

    /**
     * A finishing activity is left alone. Android 9 (API 28) and later always use a plain
     * recreate.
     */
    private void recreateActivity() {
        Activity activity = (Activity) this.target;
        if (activity.isFinishing()) {
            return;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= Build.VERSION_CODES.P) {
            Class activityThreadClass = ActivityRecreateHelper.activityThreadClass;
            activity.recreate();
            return;
        }
        // On 26 and 27 the relaunch is requested through reflection. Other older versions still
        // recreate, but inside the same callback bracket.
        boolean isOreo = sdkInt == Build.VERSION_CODES.O || sdkInt == Build.VERSION_CODES.O_MR1;
        // Null when the reflective lookup found no relaunch method; on 26 and 27 that alone sends
        // the activity to the plain recreate at the end.
        Method requestRelaunchActivity = ActivityRecreateHelper.requestRelaunchActivity;
        // The reflective path needs a stop-activity method. On 26/27 it also needs the relaunch
        // method; otherwise it falls through to a plain recreate.
        if ((!isOreo || requestRelaunchActivity != null)
                && (ActivityRecreateHelper.performStopActivity3Params != null
                        || ActivityRecreateHelper.performStopActivity2Params != null)) {
            // Every step inside can throw, including the rethrow from the relaunch below. The
            // catch at the end drops it and control reaches the plain recreate, so a failed
            // reflective attempt still ends in a recreate.
            try {
                // A null token or a null main-thread object skips the reflective path and falls to
                // the plain recreate at the end.
                Object token = ActivityRecreateHelper.tokenField.get(activity);
                if (token != null) {
                    Object activityThread = ActivityRecreateHelper.mainThreadField.get(activity);
                    if (activityThread != null) {
                        Application application = activity.getApplication();
                        RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                        // Callbacks are registered before the relaunch so they observe it, and a
                        // token-bound task is queued behind it on the main handler.
                        application.registerActivityLifecycleCallbacks(callbacks);
                        Handler mainHandler = ActivityRecreateHelper.mainHandler;
                        // Kind 2 carries the callbacks and the token. The handler runs posted
                        // tasks in the order they were posted, so this runs before the removal
                        // task posted after the relaunch.
                        mainHandler.post(new PostedTask(callbacks, token, 2, false));
                        try {
                            if (isOreo) {
                                // The relaunch receives configChanges 0, and notResumed and
                                // preserveWindow are the same FALSE object, which the last
                                // argument reuses too.
                                Integer configChanges = 0;
                                Boolean notResumed = Boolean.FALSE;
                                Boolean preserveWindow = notResumed;
                                // Arguments are passed in the order the reflected method expects;
                                // changing the order or the boxed types makes the invoke fail.
                                requestRelaunchActivity.invoke(activityThread, token, null, null, configChanges,
                                        notResumed, null, null, preserveWindow, notResumed);
                            } else {
                                activity.recreate();
                            }
                        } catch (Throwable t) {
                            // Callbacks are removed on both the failure and success paths, so a
                            // failed relaunch leaves no registered listener behind.
                            mainHandler.post(new PostedTask(application, callbacks, 3, false));
                            // The outer catch drops this rethrow, so the removal is already queued
                            // when the final plain recreate runs.
                            throw t;
                        }
                        // After a normal return from the relaunch, this is the only removal
                        // posted.
                        mainHandler.post(new PostedTask(application, callbacks, 3, false));
                        // Returning here skips the final recreate, so a successful reflective
                        // relaunch is not followed by a second one.
                        return;
                    }
                }
            } catch (Throwable ignored) {
                // Any reflection failure falls back to a plain recreate below.
            }
        }
        // Reached when the helper lookups are missing, when the token or thread is null, or after
        // any exception above; a finishing activity never gets here.
        activity.recreate();
    }

    /**
     * Saved state is cleared after it is restored, so a second run cannot restore stale state.
     */
    private void restoreViewState() {
        HostFragment owner = (HostFragment) this.target;
        // Passes the saved registry bundle to the view lifecycle owner's controller before
        // clearing it.
        owner.mViewLifecycleOwner.savedStateController.performRestore(owner.mSavedViewRegistryState);
        owner.mSavedViewRegistryState = null;
    }

    /**
     * Counts down outstanding flushes under the lock. Only the last one (count reaching 0) runs
     * flushInternal, and nothing happens after shutdown.
     */
    private void onFlushCompleted() {
        CodecCallback callback = (CodecCallback) this.target;
        // The shutdown check, the decrement and the write all happen under callback.lock, so two
        // concurrent completions cannot read the same count.
        synchronized (callback.lock) {
            if (!callback.shutDown) {
                // Example: with two outstanding flushes, the first completion leaves 1 and does
                // nothing, and the second leaves 0 and runs flushInternal.
                long pending = callback.pendingFlushCount - 1L;
                callback.pendingFlushCount = pending;
                if (pending <= 0L) {
                    // Going below zero means more completions than flushes; it is recorded as an
                    // internal exception, not thrown.
                    if (pending < 0L) {
                        IllegalStateException illegalStateException = new IllegalStateException();
                        // The thread already holds callback.lock here, and Java monitors are
                        // reentrant, so this nested block does not wait.
                        synchronized (callback.lock) {
                            callback.internalException = illegalStateException;
                        }
                    } else {
                        // flushInternal runs while callback.lock is still held.
                        callback.flushInternal();
                    }
                }
            }
        }
    }

    /**
     * Decrements the count and calls onReleased exactly at 0. Below 0 it throws with the negative
     * count, e.g. "-1".
     */
    private void releaseReference() {
        RefCounter counter = (RefCounter) this.target;
        int count = counter.count - 1;
        // The new count is written before the checks, so after a throw the counter stays at its
        // negative value.
        counter.count = count;
        if (count <= 0) {
            if (count < 0) {
                throw new IllegalStateException(String.valueOf(counter.count));
            }
            // onReleased runs each time the count lands exactly on 0.
            counter.callback.onReleased();
        }
    }

    /**
     * Quitting the thread's looper discards messages still queued on it without running them.
     */
    private void quitHandlerThread() {
        ((HandlerThread) this.target).quit();
    }

    private void deliverCallback() {
        HandlerCallback.deliver((HandlerCallback) this.target);
    }

    /**
     * Calling getClass has no effect except to throw a NullPointerException when target is null.
     */
    private void touchIdleTarget() {
        ((IdleTarget) this.target).getClass();
    }

    /**
     * Runs queued items head first while no task is active. An item is removed only after it runs,
     * so a throwing item stays at the head.
     */
    private void drainQueue() {
        // The queue and its fields are read again on every pass, so the loop sees a changed
        // pending list or active task.
        while (true) {
            TaskQueue queue = (TaskQueue) this.target;
            ArrayList pending = queue.pending;
            // A task that becomes active while an item runs stops the drain on the next pass,
            // after that item has been removed.
            if (pending.isEmpty() || queue.active != null) {
                return;
            }
            ((QueuedTask) pending.get(0)).runnable.run();
            // Removing index 0 shifts the rest down, so the next pass again takes the new head.
            pending.remove(0);
        }
    }

    private void runPendingAction() {
        DeferredAction action = (DeferredAction) this.target;
        // The action is read into a local before it runs. If the run stores a new pending action,
        // the next line clears it unrun.
        Runnable pending = action.pending;
        if (pending != null) {
            // The action is cleared only after it runs; if it throws, it stays pending.
            pending.run();
            action.pending = null;
        }
    }

    private void dispatchPauseAndStop() {
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.target;
        // Throws when owner is null, naming the parameter this$0.
        Preconditions.checkNotNullParameter(owner, "this$0");
        // The resumed count is read once, before any event is sent.
        int resumed = owner.resumedCounter;
        LifecycleEventRegistry registry = owner.registry;
        // Pause is sent only when no activity is resumed. Stop additionally requires no started
        // activity and a pause already sent, so ON_STOP never precedes ON_PAUSE.
        if (resumed == 0) {
            owner.pauseSent = true;
            registry.handleLifecycleEvent(LifecycleEvent.ON_PAUSE);
        }
        // Example: with resumed 0 and started 0, one run sends ON_PAUSE and then ON_STOP; with
        // resumed 0 and started 1, only ON_PAUSE is sent.
        if (owner.startedCounter == 0 && owner.pauseSent) {
            registry.handleLifecycleEvent(LifecycleEvent.ON_STOP);
            // stopSent is set only after the observers have handled ON_STOP, so an observer that
            // reads it during dispatch sees the old value.
            owner.stopSent = true;
        }
    }

    private void notImplemented() {
        // Tells the Flutter caller that this method has no platform implementation.
        MethodChannel.Result result = ((MethodChannel.Result) this.target);
        result.notImplemented();
    }

    private void restartPlayback() {
        // Any current player is stopped first. A new play starts only when a result is pending,
        // and the source must then be non-null.
        AudioPlayer current = AudioPlugin.player;
        if (current != null) {
            current.stop();
        }
        AudioPlugin plugin = (AudioPlugin) this.target;
        MethodChannel.Result result = plugin.pendingResult;
        if (result != null) {
            String source = plugin.source;
            // The static player is read again after stop, so a stop that clears or replaces it
            // changes which player, if any, plays.
            AudioPlayer player = AudioPlugin.player;
            if (player != null) {
                // A null source throws here and leaves the pending result unanswered.
                Preconditions.checkNotNull(source);
                player.play(source, result);
            }
        }
    }

    private void processList() {
        BatchProcessor.process(4, (ArrayList) this.target);
    }

    private void checkSessionTimeout() {
        // Example: idleMillis 299999 changes nothing, while 300000 sets timedOut and resets the
        // counter; this method never clears timedOut.
        SessionMonitor monitor = (SessionMonitor) this.target;
        // 300000 ms is 5 minutes. Once flagged, the idle counter restarts from 0.
        if (monitor.idleMillis >= 300000L) {
            ((SessionFlags) monitor.binding.value).timedOut = true;
            monitor.idleMillis = 0L;
        }
    }

    private void submitListener() {
        // Kind 4 is passed on, but ListenerRunnable.run ignores it and only calls the task's
        // listener.
        ListenerTask task = (ListenerTask) this.target;
        ((SerialExecutor) task.executor).submit(new ListenerRunnable(task, 4));
    }

    /**
     * Reports adapter availability over the Pigeon channel; with no callback channel nothing is
     * sent. A missing adapter reports 0.
     */
    private void notifyAvailability() {
        // state starts at 1, the value both transitional adapter states keep, and availability
        // starts at 0, the value reported when there is no adapter.
        long state = 1L;
        long availability = 0L;
        BlePlugin plugin = (BlePlugin) this.target;
        BleCallbackChannel channel = plugin.callbackChannel;
        if (channel != null) {
            BluetoothManager bluetoothManager = plugin.bluetoothManager;
            if (bluetoothManager == null) {
                // A callback channel with no bluetoothManager set ends here with an exception
                // instead of a report.
                Preconditions.throwUninitializedProperty("bluetoothManager");
                throw null;
            }
            BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter != null) {
                int adapterState = adapter.getState();
                // Map the adapter state (off, turning on, on, turning off) to the reported availability.
                switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        state = 4L;
                        break;
                    // Both transitional states (11 and 13) keep the initial value 1.
                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        state = 5L;
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    // Any unlisted adapter state reports 0, the same value as a missing adapter.
                    default:
                        state = 0L;
                        break;
                }
                // Example: STATE_ON reports 5, STATE_OFF reports 4, and turning on or turning off
                // reports 1.
                availability = state;
            }
            NoOpCallback callback = new NoOpCallback(3);
            String suffix = channel.channelSuffix;
            // A suffix "x" gives the base name plus ".x"; an empty suffix leaves the base name
            // unchanged.
            String channelName = StringUtil.concat(
                    "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onAvailabilityChanged",
                    suffix.length() > 0 ? ".".concat(suffix) : "");
            MessageCodec codec = BleCallbackChannel.codec.getValue();
            BinaryMessenger messenger = channel.binaryMessenger;
            // Sends a one-element list holding the availability; the reply handler receives the
            // callback and the channel name.
            new BasicMessageChannel<>(messenger, channelName, codec)
                    .send(CollectionUtil.listOf(Long.valueOf(availability)), new ChannelReplyHandler(callback, channelName, 0));
        }
    }

    private void cleanupPlatformViews() {
        PlatformViewsController.c((PlatformViewsController) this.target);
    }

    private void executeDeferredWork() {
        ((DeferredWork) this.target).execute();
    }

    private void releaseAnalytics() {
        // The event is sent before the listeners are released, so they still receive it.
        AnalyticsCollector collector = (AnalyticsCollector) this.target;
        // sendEvent receives the current event time, 1028 and a ListenerEvent of kind 21; each
        // listener later gets them through ListenerEvent.invoke.
        collector.sendEvent(collector.currentEventTime(), 1028, new ListenerEvent(21));
        collector.listeners.release();
    }

    private void runScheduledJob() {
        ((ScheduledJob) this.target).runJob();
    }

    @Override
    public final void run() {
        // Kinds 0 to 19 map one to one; any other value, including negatives, submits the
        // listener.
        switch (this.kind) {
            // Every branch returns at once, so exactly one job runs per call.
            case 0:
                restoreViewState();
                return;
            case 1:
                recreateActivity();
                return;
            case 2:
                onFlushCompleted();
                return;
            case 3:
                restartPlayback();
                return;
            case 4:
                invalidateMenu();
                return;
            case 5:
                runPendingAction();
                return;
            case 6:
                deliverCallback();
                return;
            case 7:
                releaseReference();
                return;
            case 8:
                drainQueue();
                return;
            case 9:
                releaseAnalytics();
                return;
            case 10:
                checkSessionTimeout();
                return;
            case 11:
                processList();
                return;
            case 12:
                notImplemented();
                return;
            case 13:
                executeDeferredWork();
                return;
            case 14:
                cleanupPlatformViews();
                return;
            case 15:
                dispatchPauseAndStop();
                return;
            case 16:
                touchIdleTarget();
                return;
            case 17:
                quitHandlerThread();
                return;
            case 18:
                runScheduledJob();
                return;
            case 19:
                notifyAvailability();
                return;
            default:
                submitListener();
                return;
        }
    }
}
