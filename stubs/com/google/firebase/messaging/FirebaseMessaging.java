/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (a push service: not rebuilt; the app calls
 * its token lambdas by R8 names, a and c, that the served AAR does not have): this install's push
 * token, the same one until it is deleted, fetched and deleted through a completion source.
 */
package com.google.firebase.messaging;

import java.util.UUID;
import unnamed.CompletionSource;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Returns the string at once, unlike Firebase, whose getToken returns a Task.
        return blockingGetToken();
    }

    /** The registration token, made on first use as the push service would assign one. */
    public synchronized String blockingGetToken() {
        if (token == null) {
            // Made locally, with no request to Firebase's servers.
            token = "fcm-" + UUID.randomUUID();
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
