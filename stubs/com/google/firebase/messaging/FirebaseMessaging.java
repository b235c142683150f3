/*
 * Stand-in for Firebase Cloud Messaging (a push service, not rebuilt): it hands this install a
 * registration token, the same one each time, as the service does until the app is reinstalled.
 */
package com.google.firebase.messaging;

import java.util.UUID;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
