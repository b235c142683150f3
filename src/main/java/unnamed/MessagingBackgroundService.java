/*
 * A started-only service: onBind returns null, so clients cannot bind to it.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs Dart's handling of a push message that arrives while the app is in the background.
 */
public final class MessagingBackgroundService extends Service {
  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }
}
