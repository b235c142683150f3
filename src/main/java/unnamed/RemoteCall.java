/*
 * Subclasses perform the call in execute and complete the source; a RemoteException propagates to
 * the caller.
 */
package unnamed;

import android.os.RemoteException;

/**
 * A call to a service's client, completing its source; with the features it needs.
 */
public abstract class RemoteCall {
    public boolean autoResolveMissingFeatures;
    public Object features;

    public abstract void execute(Object client, CompletionSource source) throws RemoteException;
}
