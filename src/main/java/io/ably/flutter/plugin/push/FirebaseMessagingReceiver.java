package io.ably.flutter.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MultiplexReceiver;

/**
 * The Ably plugin's push message receiver: keeps the broadcast open until Dart has handled the
 * message, which the completion receiver b hears of; a is the open broadcast.
 */
public class FirebaseMessagingReceiver extends BroadcastReceiver {
    public BroadcastReceiver.PendingResult a;
    public BroadcastReceiver b;

    @Override
    public void onReceive(Context context, Intent intent) {
        a = goAsync();
        b = new MultiplexReceiver(this, context);
    }
}
