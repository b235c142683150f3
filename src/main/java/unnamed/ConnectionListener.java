/*
 * Registers a MultiplexReceiver, given this object and kind 1, for connectivity broadcasts as soon
 * as the listener is constructed.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The device's connectivity, heard from the system's connectivity broadcasts.
 */
public class ConnectionListener extends ConnectionCallback {
    public final MultiplexReceiver receiver = new MultiplexReceiver(this, 1);

    public ConnectionListener(Context context) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
