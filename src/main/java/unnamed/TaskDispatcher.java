/*
 * Runs one of many small jobs on whatever thread runs it, choosing the job by an integer kind and
 * casting a stored target object to the type that job needs. Most kinds do a single call and
 * return. Kinds 4, 15 and 18 loop until a stop condition is met. Kind 0 re-posts itself every
 * animation frame. Kind 17 runs the write side of a WebSocket connection through writeLoop and
 * then closeSocket. Any kind without its own case reports a "TIMEOUT" IOException to a Callback
 * target.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.softpos.activity.ScanActivity;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

import javax.net.ssl.SSLException;

public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch of run. It must match the real type of target, because each case casts
     * target without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    /**
     * Receives the per-case cast in run. No branch checks it for null.
     */
    public final Object target;

    /**
     * General constructor used for most kinds. The caller pairs the kind with a target of the type
     * that case expects.
     */
    public TaskDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
    /**
     * The int argument is not stored, so kind is always 2 for this constructor.
     */
    public TaskDispatcher(AnimationController animationController, int i) {
        this.kind = 2;
        this.target = animationController;
    }
    /**
     * Only the first connection is kept as target, and kind is fixed at 17, so run enters the
     * write-thread branch.
     */
    public TaskDispatcher(WebSocketConnection webSocketConnection, WebSocketConnection webSocketConnection2) {
        this.kind = 17;
        this.target = webSocketConnection;
    }
    /**
     * Stores the task, not the owner, as target and fixes kind at 21.
     */
    public TaskDispatcher(TaskOwner owner, PendingTask task) {
        this.kind = 21;
        this.target = task;
    }
    /**
     * Used at the end of kind 17 so the socket is closed whether the write loop ended normally or
     * by exception. A null socket is skipped, and a failure to close is reported to the
     * connection's onError instead of being thrown.
     */
    public void closeSocket() {
        WebSocketConnection connection = (WebSocketConnection) target;
        try {
            Socket socket = connection.socket;
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            connection.onError(e);
        }
    }
    /**
     * Blocks on the sender queue and writes each buffer in turn until the thread is interrupted.
     * Bytes 0 up to the buffer's limit of its backing array are written, so the buffer's position
     * is not consulted. An IOException from the stream leaves this method and is handled by kind
     * 17 in run.
     */
    public void writeLoop() throws IOException {
        WebSocketConnection connection = (WebSocketConnection) target;
        try {
            while (!Thread.interrupted()) {
                ByteBuffer buffer = connection.sender.queue.take();
                // Flushing after every buffer pushes each queued frame out on its own rather than
                // waiting for the stream to batch it.
                connection.stream.write(buffer.array(), 0, buffer.limit());
                connection.stream.flush();
            }
        } catch (InterruptedException e) {
            // Flush whatever is still queued before restoring the interrupt flag
            for (ByteBuffer buffer : connection.sender.queue) {
                connection.stream.write(buffer.array(), 0, buffer.limit());
                connection.stream.flush();
            }
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Dispatches on kind. Only kinds 0, 4, 15 and 18 stay active beyond a single pass, either by
     * looping here or by re-posting this runnable.
     */
    @Override
    public final void run() {
        switch (kind) {
            // Auto-scroll step that re-posts itself each frame while the scroller is running. Any
            // of the stop checks below clears running so the next posted run returns at once.
            case 0:
                Scroller scroller = (Scroller) target;
                if (!scroller.running) {
                    return;
                }
                // Runs only on the first step after a start request. It stamps start and last
                // times with the same clock used below, and sets endTime to -1 so the end-time
                // check cannot fire yet.
                if (scroller.needsStart) {
                    scroller.needsStart = false;
                    long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                    ScrollState scrollState = scroller.state;
                    scrollState.startTime = currentAnimationTimeMillis;
                    scrollState.endTime = -1L;
                    scrollState.lastTime = currentAnimationTimeMillis;
                    scrollState.velocity = 0.5f;
                }
                ScrollState scrollState = scroller.state;
                // Stops once an end time has been set and the duration past it has fully elapsed.
                // With endTime still -1 this check never passes.
                if (scrollState.endTime > 0 && AnimationUtils.currentAnimationTimeMillis() > scrollState.endTime + scrollState.duration) {
                    scroller.running = false;
                    return;
                }
                if (!scroller.shouldContinue()) {
                    scroller.running = false;
                    return;
                }
                // Sends the view a single synthetic ACTION_CANCEL at 0,0 so the touch gesture
                // already under way is dropped before scrolling starts. The event is recycled
                // right after use.
                if (scroller.needsCancel) {
                    scroller.needsCancel = false;
                    long uptimeMillis = SystemClock.uptimeMillis();
                    View view = scroller.view;
                    MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                // lastTime is only zero if the start block above never ran, because that block
                // sets it to the current time.
                if (scrollState.lastTime == 0) {
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                long now = AnimationUtils.currentAnimationTimeMillis();
                float interpolation = scrollState.computeInterpolation(now);
                long elapsed = now - scrollState.lastTime;
                scrollState.lastTime = now;
                // The factor 4i − 4i² is 0 at interpolation 0 and 1 and peaks at 1 when
                // interpolation is 0.5. For example, with interpolation 0.5, 16 ms elapsed and
                // scale 10, the delta is 16 × 1 × 10 = 160, truncated to int.
                int delta = ((int) (elapsed * ((interpolation * 4.0f) + ((-4.0f * interpolation) * interpolation)) * scrollState.scale));
                scroller.recyclerView.scrollListBy(delta);
                // Schedules the next frame. This is how scrolling continues without any loop.
                scroller.view.postOnAnimation(this);
                return;
            case 1:
                ((ScanActivity) target).finish();
                return;
            case 2:
                Object obj = ((AnimationController) target).owner;
                return;
            case 3:
                // Back press is forwarded, and two known failures are swallowed only when their
                // message matches exactly. Any other IllegalStateException or NullPointerException
                // is rethrown.
                try {
                    ComponentActivity.superOnBackPressed((ComponentActivity) target);
                    return;
                } catch (IllegalStateException e2) {
                    if (!TextUtils.equals(e2.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e2;
                    }
                    return;
                } catch (NullPointerException e3) {
                    if (!TextUtils.equals(e3.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e3;
                    }
                    return;
                }
            case 4:
                // Wait while no actions are queued, then run every queued action
                while (true) {
                    // The manager's monitor guards the wait/notify handshake. Waiting happens only
                    // while the action queue is empty.
                    synchronized (target) {
                        while (((ConnectionManager) target).actions.size() == 0) {
                            ConnectionManager manager = (ConnectionManager) target;
                            // A closed snapshot is the only way this loop ends. It drops the
                            // pending keyset and unregisters the network listener under the
                            // callbacks lock, then returns from run.
                            if (manager.snapshot.closed) {
                                manager.pendingKeyset = null;
                                ConnectionCallback callbacks = manager.connection.network.callbacks;
                                ConnectionNetworkListener connectionNetworkListener = manager.networkListener;
                                synchronized (callbacks) {
                                    callbacks.listeners.remove(connectionNetworkListener);
                                }
                                manager.networkListener = null;
                                return;
                            } else {
                                // A timeout of 0 means waiting with no time limit. An interrupt is
                                // ignored, so interrupting the thread does not stop this loop.
                                long timeout = manager.snapshot.timeout;
                                try {
                                    if (timeout == 0) {
                                        manager.wait();
                                    } else {
                                        manager.wait(timeout);
                                    }
                                } catch (InterruptedException e4) {
                                }
                                // After a wakeup, a queued action ends the waiting. Otherwise a
                                // non-null keyset from the snapshot is applied and the queue is
                                // checked again.
                                Object action = manager.actions.peek();
                                if (action != null) {
                                    BitUtil.warn("ce", "Wait ended by action: " + action.toString());
                                    break;
                                } else {
                                    StateIndication keyset = manager.snapshot.getKeyset();
                                    if (keyset != null) {
                                        manager.applyKeyset(null, keyset);
                                    }
                                }
                            }
                        }
                    }
                    // Drains the queue after the monitor is released, so actions run without
                    // holding the manager lock.
                    while (true) {
                        Runnable action = ((ConnectionManager) target).actions.poll();
                        if (action == null) {
                            break;
                        }
                        // A failing action is logged and skipped so the remaining queued actions
                        // still run.
                        try {
                            action.run();
                        } catch (Exception e5) {
                            BitUtil.error("ce", "Action invocation failed with exception: action = " + action.toString(), e5);
                        }
                    }
                }
            case 5:
                ((DialogHolder) target).listener.onDismiss(((DialogHolder) target).dialog);
                return;
            case 6:
                ((StateView) target).pressed = null;
                ((StateView) target).drawableStateChanged();
                return;
            case 7:
                FadeController fadeController = (FadeController) target;
                // Fade-out. State 1 cancels the running animator first, state 2 goes straight to
                // the fade, and any other state does nothing.
                int fadeState = fadeController.state;
                ValueAnimator valueAnimator = fadeController.animator;
                if (fadeState != 1) {
                    if (fadeState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                // The fade starts from the animator's current value, so a fade that was cut short
                // continues from where it stopped down to 0 over 500 ms.
                fadeController.state = 3;
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            case 8:
                // Flushes only when items are waiting, so an empty queue costs nothing.
                PendingQueue pendingQueue = (PendingQueue) target;
                if (pendingQueue.items.isEmpty()) {
                    return;
                }
                pendingQueue.flush();
                return;
            case 9:
                ((SessionHandler) target).setActive(true);
                return;
            case 10:
                // Without a codec there is no input stream to end, so the call is skipped.
                MediaCodec mediaCodec = ((CodecHolder) target).state.codec;
                if (mediaCodec == null) {
                    return;
                }
                mediaCodec.signalEndOfInputStream();
                return;
            case 11:
                // Any Exception from the worker is swallowed, and run returns normally.
                try {
                    ((Worker) target).execute();
                    return;
                } catch (Exception e6) {
                    return;
                }
            case 12:
                ((Presenter) target).refresh();
                return;
            case 13:
                // Returns at once when the view has no item animator or when all four pending
                // lists are empty.
                Object itemAnimator = ((RecyclerView) target).L;
                if (itemAnimator == null) {
                    return;
                }
                ItemAnimatorState defaultItemAnimator = (ItemAnimatorState) itemAnimator;
                ArrayList pendingRemovals = defaultItemAnimator.pendingRemovals;
                boolean isEmpty = pendingRemovals.isEmpty();
                ArrayList arrayList = defaultItemAnimator.pendingChanges;
                boolean isEmpty2 = arrayList.isEmpty();
                ArrayList arrayList2 = defaultItemAnimator.pendingAdditions;
                boolean isEmpty3 = arrayList2.isEmpty();
                ArrayList arrayList3 = defaultItemAnimator.pendingMoves;
                boolean isEmpty4 = arrayList3.isEmpty();
                if (!isEmpty || !isEmpty2 || !isEmpty4 || !isEmpty3) {
                    // Any pending item reaches a cast that can never succeed
                    Iterator it = pendingRemovals.iterator();
                    if (it.hasNext()) {
                        it.next().getClass();
                        throw new ClassCastException();
                    }
                    pendingRemovals.clear();
                    if (!isEmpty2) {
                        ArrayList arrayList4 = new ArrayList();
                        arrayList4.addAll(arrayList);
                        ArrayList arrayList5 = defaultItemAnimator.removeLists;
                        arrayList5.add(arrayList4);
                        arrayList.clear();
                        if (!isEmpty) {
                            TypeChecks.checkCast(arrayList4.get(0));
                            throw null;
                        }
                        Iterator it2 = arrayList4.iterator();
                        if (it2.hasNext()) {
                            TypeChecks.checkCast(it2.next());
                            throw null;
                        }
                        arrayList4.clear();
                        arrayList5.remove(arrayList4);
                    }
                    if (!isEmpty3) {
                        ArrayList arrayList6 = new ArrayList();
                        arrayList6.addAll(arrayList2);
                        ArrayList arrayList7 = defaultItemAnimator.addLists;
                        arrayList7.add(arrayList6);
                        arrayList2.clear();
                        if (!isEmpty) {
                            TypeChecks.checkCast(arrayList6.get(0));
                            throw null;
                        }
                        Iterator it3 = arrayList6.iterator();
                        if (it3.hasNext()) {
                            TypeChecks.checkCast(it3.next());
                            throw null;
                        }
                        arrayList6.clear();
                        arrayList7.remove(arrayList6);
                    }
                    if (!isEmpty4) {
                        ArrayList arrayList8 = new ArrayList();
                        arrayList8.addAll(arrayList3);
                        ArrayList arrayList9 = defaultItemAnimator.moveLists;
                        arrayList9.add(arrayList8);
                        arrayList3.clear();
                        if (!isEmpty || !isEmpty2 || !isEmpty3) {
                            Math.max(isEmpty2 ? 0L : defaultItemAnimator.removeDuration, isEmpty3 ? 0L : defaultItemAnimator.addDuration);
                            arrayList8.get(0).getClass();
                            throw new ClassCastException();
                        }
                        Iterator it4 = arrayList8.iterator();
                        if (it4.hasNext()) {
                            it4.next().getClass();
                            throw new ClassCastException();
                        }
                        arrayList8.clear();
                        arrayList9.remove(arrayList8);
                        return;
                    }
                    return;
                }
                return;
            case 14:
                ((StaggeredGridLayoutManager) target).J();
                return;
            case 15:
                // Keeps taking tasks from the runner until nextTask returns null. Each lookup is
                // done under the runner's lock, and the task itself runs outside it.
                while (true) {
                    TaskRunner taskRunner = (TaskRunner) target;
                    TaskNode taskNode;
                    synchronized (taskRunner) {
                        taskNode = taskRunner.nextTask();
                    }
                    if (taskNode == null) {
                        return;
                    }
                    TaskInfo info = taskNode.info;
                    Preconditions.checkNotNull(info);
                    boolean isLoggable = TaskRunner.logger.isLoggable(Level.FINE);
                    long startTime;
                    // Timing is measured only when FINE logging is on. Otherwise startTime stays
                    // -1 and is never read.
                    if (isLoggable) {
                        startTime = System.nanoTime();
                        TaskLog.trace(taskNode, info, "starting");
                    } else {
                        startTime = -1;
                    }
                    try {
                        TaskRunner.run(taskRunner, taskNode);
                    } catch (Throwable th) {
                        try {
                            ((ThreadPoolExecutor) taskRunner.backend.executor).execute(this);
                            throw th;
                        } finally {
                            if (isLoggable) {
                                TaskLog.trace(taskNode, info, Preconditions.concat(TaskLog.toMillis(System.nanoTime() - startTime), "failed a run in "));
                            }
                        }
                    }
                    if (isLoggable) {
                        TaskLog.trace(taskNode, info, Preconditions.concat(TaskLog.toMillis(System.nanoTime() - startTime), "finished run in "));
                    }
                }
            case 16:
                ActionMenuView actionMenuView = ((Toolbar) target).e;
                OverflowMenuPresenter menuPresenter;
                if (actionMenuView == null || (menuPresenter = actionMenuView.B) == null) {
                    return;
                }
                menuPresenter.dismiss();
                return;
            case 17:
                // Gives the write thread a name made unique by its thread id.
                Thread.currentThread().setName("WebSocketWriteThread-" + Thread.currentThread().getId());
                try {
                    writeLoop();
                }
                catch (IOException e7) {
                    WebSocketConnection connection = (WebSocketConnection) target;
                    // Only SSL failures are passed to onError. Every IOException closes the
                    // sender.
                    if (e7 instanceof SSLException) {
                        connection.onError(e7);
                    }
                    ((WebSocketConnection) target).sender.close();
                }
                finally {
                    // Runs after both normal and failed exits, closing the socket and clearing the
                    // connection's thread reference.
                    closeSocket();
                    ((WebSocketConnection) target).thread = null;
                }
                return;
            case 18:
                AllPosClient allPosClient = (AllPosClient) target;
                Object lastRequest = null;
                // Watchdog loop. It sets the running flag itself and runs until another thread
                // clears it, checking about once per ByteUtil.sleep(1000) call.
                allPosClient.watchdogRunning = true;
                AppLogger.info("WatchDog() - Start");
                long lastStamp = 0;
                while (((AllPosClient) target).watchdogRunning) {
                    try {
                        long stamp = RequestState.lastActivityTime;
                        // A stamp of 0 means there is no activity to time. Otherwise
                        // ByteUtil.timedOut is asked about 95000 and the stamp.
                        if (stamp != 0 && ByteUtil.timedOut(95000, stamp)) {
                            // Clearing the stamp makes the timeout fire once per activity period.
                            // The next pass sees 0 and takes the branch that sleeps.
                            RequestState.lastActivityTime = 0L;
                            if (((AllPosClient) target).runningRequest != null) {
                                if ((((AllPosClient) target).runningRequest instanceof TransactionResponse) && RequestState.completionTag != null) {
                                    String[] strArr = ErrorLogger.keys;
                                    // Both strings are compared against decoded constants. Only a
                                    // transaction response whose completion tag and value both
                                    // match gets the extended result added before being returned.
                                    if (StringDecoder.decode(-16747775902601L, strArr).contentEquals(RequestState.completionTag) && RequestState.completionValue != null && StringDecoder.decode(-16829380281225L, strArr).contentEquals(RequestState.completionValue)) {
                                        AppLogger.info("WatchDog() Inactivity timeout occurred during completion");
                                        List<Integer> extendedResultList = ((SylavexResponse) ((AllPosClient) target).runningRequest).getExtendedResultList();
                                        if (extendedResultList == null) {
                                            extendedResultList = new ArrayList<>();
                                        }
                                        // The result list is created if it was absent, so the
                                        // added value is never lost to a null list.
                                        extendedResultList.add(111);
                                        ((TransactionResponse) ((AllPosClient) target).runningRequest).setExtendedResultList(extendedResultList);
                                    } else {
                                        AppLogger.info("WatchDog() Inactivity timeout occurred");
                                    }
                                } else {
                                    AppLogger.info("WatchDog() Inactivity timeout occurred");
                                }
                                // The timed-out request is handed to the callback and then
                                // cleared, so it is reported only once.
                                allPosClient.sendToCallback(allPosClient.runningRequest);
                                ((AllPosClient) target).runningRequest = null;
                            }
                        } else {
                            // Each change of stamp or running request is logged once, and the last
                            // seen values are kept for the next comparison.
                            if (stamp != lastStamp) {
                                StringBuilder sb = new StringBuilder("WatchDog() top changed from ");
                                AppLogger.debug(sb.append(lastStamp).append(" to ").append(stamp).toString());
                                lastStamp = stamp;
                            }
                            if (lastRequest != ((AllPosClient) target).runningRequest) {
                                StringBuilder sb2 = new StringBuilder().append("WatchDog() response changed from ");
                                String newName = "null";
                                StringBuilder append = sb2.append(lastRequest == null ? "null" : lastRequest.getClass().getSimpleName()).append(" to ");
                                Object current = ((AllPosClient) target).runningRequest;
                                if (current != null) {
                                    newName = current.getClass().getSimpleName();
                                }
                                AppLogger.debug(append.append(newName).toString());
                                lastRequest = ((AllPosClient) target).runningRequest;
                            }
                            // A -1 from sleep is turned into an exception, which the catch below
                            // handles like any other failure, so interruption alone does not end
                            // the loop.
                            if (ByteUtil.sleep(1000) == -1) {
                                throw new Exception("Thread interrupted");
                            }
                        }
                    } catch (Exception ex) {
                        // Any failure is logged, and both the activity stamp and the running
                        // request are reset. The loop then continues while the flag stays true.
                        ex.printStackTrace();
                        ErrorLogger.logError("WatchDog() ", ex, AppLogger.instance);
                        RequestState.lastActivityTime = 0;
                        ((AllPosClient) target).runningRequest = null;
                    }
                }
                AppLogger.info("WatchDog() - Leave loop");
                return;
            case 19:
                ((ConnectionLifecycle) target).reset();
                return;
            case 20:
                RemoteClient client = ((ConnectionLifecycle) ((AnimationController) target).owner).connection;
                client.log(client.getClass().getName().concat(" disconnecting because it was signed out."));
                return;
            case 21:
                throw null;
            case 22:
                WakeLock wakeLock = (WakeLock) target;
                // The wake lock's own lock is held for the whole check-and-release so no other
                // thread can change the hold state in between.
                synchronized (wakeLock.lock) {
                    if (wakeLock.isHeld()) {
                        Log.e("WakeLock", ((WakeLock) target).tag + " ** IS FORCE-RELEASED ON TIMEOUT **");
                        ((WakeLock) target).release();
                        // If one release still leaves the lock held, holdCount is forced to 1
                        // before releaseRemaining.
                        if (((WakeLock) target).isHeld()) {
                            ((WakeLock) target).holdCount = 1;
                            ((WakeLock) target).releaseRemaining();
                        }
                    }
                }
                return;
            // Any kind without its own case ends here, so that target must be a Callback.
            default:
                ((Callback) target).onFailure(new IOException("TIMEOUT"));
                return;
        }
    }
}
