/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (a push service: not rebuilt; the app calls
 * its token lambdas by R8 names, a and c, that the served AAR does not have): the device's push
 * token, fetched and deleted through a completion source.
 */
package com.google.firebase.messaging;

import java.util.UUID;
import unnamed.CompletionSource;

public class FirebaseMessaging {
    private String token;

    /** The registration token, made on first use as the push service would assign one. */
    public synchronized String blockingGetToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }

    public static void a(FirebaseMessaging messaging, CompletionSource source) {
        try {
            source.setResult(messaging.blockingGetToken());
        } catch (RuntimeException e) {
            source.setException(e);
        }
    }

    public static void c(FirebaseMessaging messaging, CompletionSource source) {
        synchronized (messaging) {
            messaging.token = null;
        }
        source.setResult(null);
    }
}
