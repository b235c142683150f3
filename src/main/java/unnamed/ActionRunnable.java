/*
 * Bundles a target, a payload and an extra object with an integer opcode, so one Runnable class
 * can carry many unrelated deferred actions. run() casts the three objects to the types its opcode
 * expects and performs that action. The actions include stopping a BLE scan and collecting the
 * devices it found, waiting for a realtime connection to settle, finishing view or fragment
 * transitions, entering lock task mode, refreshing playback period tracking, showing a dialog,
 * recording a session stream, and forwarding to library helpers. Callers must pair each opcode
 * with objects of the matching types, or the cast fails with ClassCastException when run()
 * executes.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.google.firebase.messaging.EnhancedIntentService;
import com.sylavex.common.client.callback.UIRequest;

import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.types.ErrorInfo;
import io.flutter.plugin.common.MethodChannel;
import io.sentry.IScope;
import io.sentry.ReplayRecording;
import io.sentry.Sentry;
import io.sentry.SpanContext;
import io.sentry.android.replay.ReplayCache;
import io.sentry.android.replay.ScreenshotRecorder;
import io.sentry.android.replay.util.PersistableLinkedList;
import io.sentry.android.replay.viewhierarchy.ViewHierarchyNode;
import io.sentry.cache.PersistingScopeObserver;

import java.util.ArrayList;
import java.util.HashMap;

public final class ActionRunnable implements Runnable {
    /**
     * Fixed at construction; it picks the branch of run() that decides how target, payload and
     * extra are read.
     */
    public final int opcode;
    public final Object target;
    public final Object payload;
    public final Object extra;

    /**
     * The opcode comes last in the argument list even though it is the first field, so callers
     * pass target, payload, extra, then opcode.
     */
    public ActionRunnable(Object target, Object payload, Object extra, int opcode) {
        this.opcode = opcode;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        Object target = this.target;
        Object extra = this.extra;
        Object payload = this.payload;
        switch (opcode) {
            case 0:
                BleScanner scanner = (BleScanner) target;
                // The scanning flag is cleared before the scan is stopped, so anything that checks
                // it already sees the scan as ended; payload is the callback handed to the
                // provider's stopScan.
                scanner.scanning = false;
                scanner.scannerProvider.getValue().stopScan((BleScanCallback) payload);
                // The handler is optional; when one is present, a message with what 12 and both
                // arguments -1 is obtained and sent only if it is not null.
                Handler handler = scanner.handler;
                if (handler != null) {
                    Message message = handler.obtainMessage(12, -1, -1);
                    if (message != null) {
                        message.sendToTarget();
                    }
                }
                // Each device the scanner holds is added to the extra list as a map with name and
                // address keys; an empty device list leaves that list unchanged.
                for (BleDevice device : scanner.devices) {
                    HashMap map = new HashMap();
                    map.put("name", device.name);
                    map.put("address", device.address);
                    ((ArrayList) extra).add(map);
                }
                return;
            case 1:
                ConnectionManager connectionManager = (ConnectionManager) target;
                // getClass() is called only so that a null target throws NullPointerException
                // before any waiting starts.
                connectionManager.getClass();
                ConnectionWaiter waiter = (ConnectionWaiter) payload;
                boolean waiting = true;
                // Keep waiting while the connection is still in a transitional state
                while (waiting) {
                    // On each pass the ErrorInfo returned by waitFor is kept, and then the
                    // connection's current state is read again.
                    ErrorInfo errorInfo = ConnectionWaiter.waitFor(waiter);
                    ConnectionState connectionState = connectionManager.connection.state;
                    int ordinal = connectionState.ordinal();
                    // Ordinal 2 reports success with no error, ordinals 1 and 3 only log and loop
                    // again, and any other ordinal reports failure with the last ErrorInfo. Either
                    // report ends the loop, so the listener is called at most once.
                    if (ordinal == 2) {
                        ((AuthUpdateListener) extra).onUpdate(true, null);
                        BitUtil.logVerbose("ce", "onAuthUpdated: got connected");
                        waiting = false;
                    } else if (ordinal != 1 && ordinal != 3) {
                        BitUtil.logVerbose("ce", "onAuthUpdated: throwing exception");
                        ((AuthUpdateListener) extra).onUpdate(false, errorInfo);
                        waiting = false;
                    } else {
                        BitUtil.logVerbose("ce", "onAuthUpdated: " + connectionState);
                    }
                }
                // The waiter is closed after the loop exits, whether it ended in success or
                // failure.
                ConnectionWaiter.close(waiter);
                return;
            case 2:
                ViewGroup container = (ViewGroup) target;
                Preconditions.checkNotNullParameter(container, "$container");
                TransitionEffect effect = (TransitionEffect) extra;
                Preconditions.checkNotNullParameter(effect, "this$0");
                // endViewTransition lets the container finish with the payload view; only after
                // that is the effect reported complete to the operation reached through
                // effect.info.operation.
                container.endViewTransition((View) payload);
                Operation operation = (Operation) effect.info.operation;
                operation.completeEffect(effect);
                break;
            case 3:
                FragmentTransitionEffect transitionEffect = (FragmentTransitionEffect) extra;
                Preconditions.checkNotNullParameter(transitionEffect, "this$0");
                // Both target and payload are operations, and their fragments are the incoming and
                // outgoing fragments checked below.
                AppFragment inFragment = ((Operation) target).fragment;
                AppFragment outFragment = ((Operation) payload).fragment;
                TransitionImpl transitionImpl = TransitionImpls.platformImpl;
                Preconditions.checkNotNullParameter(inFragment, "inFragment");
                Preconditions.checkNotNullParameter(outFragment, "outFragment");
                // Only one fragment is consulted: the outgoing one when the effect is a pop, the
                // incoming one otherwise.
                if (transitionEffect.isPop) {
                    outFragment.getEnterTransitionCallback();
                    break;
                } else {
                    inFragment.getEnterTransitionCallback();
                    break;
                }
            case 4:
                EnhancedIntentService.a((EnhancedIntentService) target, (Intent) payload, (CompletionSource) extra);
                return;
            case 5:
                Activity activity = (Activity) target;
                MethodChannel.Result result = (MethodChannel.Result) payload;
                KioskPlugin kioskPlugin = (KioskPlugin) extra;
                // startLockTask runs first; if it throws IllegalArgumentException, the result is
                // answered false and the kiosk handler is not touched. Any other exception
                // propagates.
                try {
                    activity.startLockTask();
                    result.success(Boolean.TRUE);
                    KioskModeHandler kioskModeHandler = kioskPlugin.kioskModeHandler;
                    // A null kioskModeHandler means the plugin's handler was never set, and at
                    // that point the result has already been answered true.
                    if (kioskModeHandler == null) {
                        Preconditions.throwUninitializedProperty("kioskModeHandler");
                        throw null;
                    }
                    kioskModeHandler.activate();
                    break;
                } catch (IllegalArgumentException exception) {
                    result.success(Boolean.FALSE);
                    return;
                }
            case 6:
                PlaybackAnalytics analytics = (PlaybackAnalytics) target;
                analytics.getClass();
                ImmutableSampleList queue = ((QueueSource) payload).getQueue();
                PlaybackCollector collector = analytics.collector;
                PlayerHandle player = collector.player;
                player.getClass();
                MediaPeriodTracker tracker = collector.periodTracker;
                tracker.getClass();
                // The tracker's queue is replaced by a copy of the new queue. A non-empty queue
                // makes its first element the playing period and extra the reading period; an
                // empty queue leaves both as they were.
                tracker.periodQueue = ImmutableList.copyOf(queue);
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = (PeriodId) queue.get(0);
                    PeriodId readingPeriod = (PeriodId) extra;
                    readingPeriod.getClass();
                    tracker.readingPeriod = readingPeriod;
                }
                // The current period is computed only when none is set, from the player, the new
                // queue, the playing period and the stored period.
                if (tracker.currentPeriod == null) {
                    tracker.currentPeriod = MediaPeriodTracker.findCurrentPeriod(player, (ImmutableList) tracker.periodQueue, (PeriodId) tracker.playingPeriod, (PeriodInfo) tracker.period);
                }
                // Timelines are refreshed last, so they see the queue and the periods set above.
                tracker.updateTimelines(player.getTimeline());
                break;
            case 7:
                PendingEvent event = (PendingEvent) target;
                int code = event.code;
                DeliveryTarget deliveryTarget = (DeliveryTarget) extra;
                ((EventSink) payload).deliver(code, event.data, deliveryTarget);
                break;
            case 8:
                DialogHolder dialogHolder = (DialogHolder) target;
                AuthState authState = (AuthState) payload;
                UIRequest request = (UIRequest) extra;
                try {
                    StringDecoder.info("SylavexCallback", "Building dialog for UI request");
                    // Any Exception from building, showing or styling the dialog is logged and
                    // reported to Sentry through a scope callback with opcode 0. It is not
                    // rethrown.
                    Dialog dialog = authState.buildDialog(request);
                    dialogHolder.dialog = dialog;
                    // The dialog is stored in the holder before show(), and the buttons are styled
                    // after it, because AlertDialog.getButton returns null until the dialog has
                    // been shown or created.
                    dialog.show();
                    Object shownDialog = dialogHolder.dialog;
                    if (shownDialog == null) {
                        Preconditions.throwUninitializedProperty("dialog");
                        throw null;
                    }
                    ((AlertDialog) shownDialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#FF378cf6"));
                    Object currentDialog = dialogHolder.dialog;
                    if (currentDialog == null) {
                        Preconditions.throwUninitializedProperty("dialog");
                        throw null;
                    }
                    ((AlertDialog) currentDialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#CF378cf6"));
                    StringDecoder.info("SylavexCallback", "Dialog displayed successfully");
                } catch (Exception e) {
                    StringDecoder.error("SylavexCallback", "Failed to build or show dialog: " + e.getMessage(), e);
                    Sentry.withScope(new DialogFailureCallback(request, e, 0));
                }
                return;
            case 9:
                ConnectionRef connectionRef = ((ChannelHandler) target).connection;
                String sessionId = (String) payload;
                SessionState sessionState = (SessionState) connectionRef.state;
                // The session id is stored first. A stream is registered under its stream id, and
                // the session marked dirty, only when the event carries one, but update() runs in
                // both cases.
                sessionState.sessionId = sessionId;
                StreamEvent streamEvent = (StreamEvent) extra;
                MediaStream stream = streamEvent.getStream();
                Session session = sessionState.session;
                if (stream != null) {
                    Registry registry = session.registry;
                    int streamId = streamEvent.getStreamId();
                    TrackTable tracks = registry.tracks;
                    tracks.byId.put(Integer.valueOf(streamId), stream);
                    session.dirty = true;
                }
                session.update();
                return;
            // Opcodes 10 to 13 only forward target, payload and extra, in that order, to static
            // helpers of the named library classes, and the default sets the observer's trace.
            // Any opcode above 13 or below
            // 0 lands in the default branch.
            case 10:
                Window window = (Window) payload;
                View view = (View) extra;
                ScreenshotRecorder.c((ScreenshotRecorder) target, window, view);
                return;
            case 11:
                ArrayList views = (ArrayList) extra;
                ScreenshotRecorder.a((ScreenshotRecorder) target, (View) payload, views);
                return;
            case 12:
                ViewHierarchyNode viewHierarchyNode = (ViewHierarchyNode) payload;
                View nodeView = (View) extra;
                ScreenshotRecorder.b((ScreenshotRecorder) target, viewHierarchyNode, nodeView);
                return;
            case 13:
                ReplayRecording replayRecording = (ReplayRecording) payload;
                ReplayCache replayCache = (ReplayCache) extra;
                PersistableLinkedList.a((PersistableLinkedList) target, replayRecording, replayCache);
                return;
            default:
                SpanContext spanContext = (SpanContext) payload;
                IScope scope = (IScope) extra;
                ((PersistingScopeObserver) target).setTrace(spanContext, scope);
                return;
        }
    }
}
