package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts within the app: each intent reaches, on the main thread, the receivers registered for its action.
 */
public final class LocalBroadcaster {
  private static LocalBroadcaster instance;
  private final Context context;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Object[]> receivers = new ArrayList<>();

  private LocalBroadcaster(Context context) {
    this.context = context;
  }

  public static synchronized LocalBroadcaster getInstance(Context context) {
    if (instance == null) {
      instance = new LocalBroadcaster(context.getApplicationContext());
    }
    return instance;
  }

  public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    receivers.add(new Object[] {receiver, filter});
  }

  public synchronized void sendBroadcast(Intent intent) {
    for (Object[] entry : receivers) {
      if (((IntentFilter) entry[1]).hasAction(intent.getAction())) {
        BroadcastReceiver receiver = (BroadcastReceiver) entry[0];
        main.post(() -> receiver.onReceive(context, intent));
      }
    }
  }
}
