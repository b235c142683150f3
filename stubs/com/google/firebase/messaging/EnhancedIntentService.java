/*
 * Stand-in for Firebase Messaging's EnhancedIntentService (the app calls its intent lambda by the
 * R8 name a, which the served AAR does not have): a service handling each intent, then completing
 * the intent's source.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import unnamed.CompletionSource;

public abstract class EnhancedIntentService extends Service {

    public abstract void handleIntent(Intent intent);

    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives null here, unlike Firebase's service, which returns a binder.
        return null;
    }

    public static void a(EnhancedIntentService service, Intent intent, CompletionSource source) {
        try {
            service.handleIntent(intent);
        } finally {
            source.setResult(null);
        }
    }
}
