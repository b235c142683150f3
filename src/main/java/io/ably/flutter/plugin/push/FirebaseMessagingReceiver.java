/*
 * Defers each broadcast: goAsync() keeps it open after onReceive returns, and the PendingResult,
 * along with a MultiplexReceiver built from this receiver, sits in public fields for other code to
 * finish.
 */
package io.ably.flutter.plugin.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MultiplexReceiver;

/**
 * The Ably plugin's push message receiver: keeps the broadcast open until Dart has handled the
 * message, which the completion receiver hears of.
 */
public class FirebaseMessagingReceiver extends BroadcastReceiver {
    public BroadcastReceiver.PendingResult pendingResult;
    public BroadcastReceiver completeReceiver;

    @Override
    public void onReceive(Context context, Intent intent) {
        pendingResult = goAsync();
        completeReceiver = new MultiplexReceiver(this, context);
    }
}
