/*
 * A Runnable that passes the stored messaging instance and completion source to one of two static
 * FirebaseMessaging helpers. Kind 0 selects a; every other kind selects c.
 */
package unnamed;

import com.google.firebase.messaging.FirebaseMessaging;

public final class FirebaseTaskRunner implements Runnable {
    public final int kind;

    public final FirebaseMessaging messaging;

    public final CompletionSource task;

    public FirebaseTaskRunner(FirebaseMessaging firebaseMessaging, CompletionSource completionSource, int kind) {
        this.kind = kind;
        this.messaging = firebaseMessaging;
        this.task = completionSource;
    }

    private void runSecondTask() {
        FirebaseMessaging.c(this.messaging, this.task);
    }

    private void runFirstTask() {
        FirebaseMessaging.a(this.messaging, this.task);
    }

    @Override
    public final void run() {
        // Any value other than 0, including negatives, takes the default branch.
        switch (this.kind) {
            case 0:
                runFirstTask();
                return;
            default:
                runSecondTask();
                return;
        }
    }
}
