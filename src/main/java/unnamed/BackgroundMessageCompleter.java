/*
 * Signals that background push-message handling has finished by sending a local broadcast with a
 * fixed completion action through the given context.
 */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BackgroundMessageCompleter {
  public final int mode;
  public final Service service;
  public final Context context;

  public BackgroundMessageCompleter(Service service, Context context, int mode) {
    this.mode = mode;
    this.service = service;
    this.context = context;
  }

  public final void complete() {
    // Throws NullPointerException when service is null, before any broadcast goes out.
    service.getClass();
    final Intent completeIntent = new Intent("io.ably.ably_flutter.PUSH_ON_BACKGROUND_MESSAGE_COMPLETE");
    final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
    // Because LocalBroadcastManager is used, only receivers registered with it in this process get
    // the broadcast.
    broadcastManager.sendBroadcast(completeIntent);
  }
}
