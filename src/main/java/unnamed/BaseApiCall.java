package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Status;

/**
 * A call queued on an API client: run against the connection, failed with a status or an error.
 */
public abstract class BaseApiCall {
    public final int type;

    public BaseApiCall(int type) {
        this.type = type;
    }

    public abstract boolean shouldAutoResolveMissingFeatures(ClientConnection connection);

    public abstract Feature[] getFeatures(ClientConnection connection);

    public abstract void onFailure(Status status);

    public abstract void onError(RuntimeException runtime);

    public abstract void runRequest(ClientConnection connection) throws DeadObjectException;

    public abstract void sendPayload(InFlightCalls calls, boolean shutdownOnDisconnect);

    /** The status a remote failure stands for: an internal error naming it. */
    public static Status toStatus(RemoteException e) {
        return new Status(19, e.getClass().getSimpleName() + ": " + e.getLocalizedMessage());
    }
}
