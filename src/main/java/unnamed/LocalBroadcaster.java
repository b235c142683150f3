package unnamed;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Broadcasts within the app, on the same bus as LocalBroadcastManager.
 */
public final class LocalBroadcaster {
  private final LocalBroadcastManager manager;

  private LocalBroadcaster(LocalBroadcastManager manager) {
    this.manager = manager;
  }

  public static LocalBroadcaster getInstance(Context context) {
    return new LocalBroadcaster(LocalBroadcastManager.getInstance(context));
  }

  public void sendBroadcast(Intent intent) {
    manager.sendBroadcast(intent);
  }
}
