/*
 * Runs push activation and deactivation on one background thread: handleEvent queues each event
 * and returns at once, and every path ends in finish, which broadcasts the ACTIVATE or DEACTIVATE
 * action locally, with error extras on failure. Activating a device that already has an identity
 * token succeeds without contacting the service; otherwise the Firebase token result goes to an
 * FcmTokenCallback. Deactivation removes an existing registration and then resets the
 * ActivationContext.
 */
package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessaging;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs push activation and deactivation one event at a time, and broadcasts how each ended.
 */
public final class ActivationStateMachine {
  public static final String ACTIVATE = "io.ably.broadcast.PUSH_ACTIVATE";
  public static final String DEACTIVATE = "io.ably.broadcast.PUSH_DEACTIVATE";

  public final AblyPush push;
  /**
   * A single thread runs events in the order they were queued, so an activation and a deactivation
   * never overlap.
   */
  private final ExecutorService events = Executors.newSingleThreadExecutor();

  public ActivationStateMachine(AblyPush push) {
    this.push = push;
  }

  public void handleEvent(Object event) {
    events.execute(() -> {
      ActivationContext context = push.activationContext;
      if (event instanceof ActivateEvent) {
        if (context.localDevice.deviceIdentityToken != null) {
          finish(ACTIVATE, null);
          return;
        }
        FcmTokenCallback callback = new FcmTokenCallback(new RegistrationListener(this, context));
        try {
          callback.onSuccess(FirebaseMessaging.getInstance().getToken());
        } catch (RuntimeException e) {
          callback.onError(ErrorInfo.fromThrowable(e));
        }
      } else if (event instanceof DeactivateEvent) {
        DeviceDetails device = context.localDevice;
        try {
          if (device.deviceIdentityToken != null) {
            ((io.ably.lib.rest.AblyBase) push.client).push.admin.deviceRegistrations.remove(device.deviceId);
          }
          // Reset only after the removal succeeds; on AblyException the device keeps its identity
          // token, so a later deactivation tries the removal again.
          context.reset();
          finish(DEACTIVATE, null);
        } catch (AblyException e) {
          finish(DEACTIVATE, e.errorInfo);
        }
      }
    });
  }

  /** Broadcasts the end of an activation or deactivation, with its error if it failed. */
  public void finish(String action, ErrorInfo error) {
    Intent intent = new Intent(action);
    if (error != null) {
      intent.putExtra("hasError", true);
      intent.putExtra("error.message", error.message);
      intent.putExtra("error.statusCode", error.statusCode);
      intent.putExtra("error.code", error.code);
    }
    LocalBroadcastManager.getInstance(push.client.context).sendBroadcast(intent);
  }
}
