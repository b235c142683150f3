/*
 * Base for a pending ConnectionResult delivery tied to a client object, a request code and extras;
 * subclasses supply checkReady and deliver, and unregister detaches the holder from the client's
 * k.
 */
package unnamed;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public abstract class ListenerHolder {
    public final com.google.android.gms.common.internal.a client;
    public final com.google.android.gms.common.internal.a clientRef;
    /**
     * Starts as TRUE; unregister sets it to null under this holder's own lock.
     */
    public Boolean pending;
    public boolean resolved;
    public final int requestCode;
    public final Bundle extras;

    public abstract boolean checkReady();
    public abstract void deliver(ConnectionResult result);

    public ListenerHolder(com.google.android.gms.common.internal.a client, int requestCode, Bundle extras) {
        this.client = client;
        this.clientRef = client;
        this.pending = Boolean.TRUE;
        this.resolved = false;
        this.requestCode = requestCode;
        this.extras = extras;
    }

    public final void unregister() {
        synchronized (this) {
            this.pending = null;
        }
        // Removal happens while holding the monitor of clientRef.k itself, and only after pending
        // has been cleared.
        synchronized (this.clientRef.k) {
            this.clientRef.k.remove(this);
        }
    }
}
