/*
 * Runs a remote request against a client connection and reports the outcome through a completion
 * source: the request completes the source on success, remote failures become ApiException or
 * ResolvableApiException, and runtime errors are set directly. sendPayload records the source
 * among in-flight calls and queues a completion listener on its task.
 */
package unnamed;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;

/**
 * API call that reports its outcome through a completion source.
 */
public final class TaskApiCall extends BaseApiCall {
    public final CompletionSource callback;
    public final RemoteCall request;
    public final ExceptionMapper exceptionMapper;

    public TaskApiCall(RemoteCall request, CompletionSource callback, ExceptionMapper exceptionMapper) {
        super(2);
        this.callback = callback;
        this.request = request;
        this.exceptionMapper = exceptionMapper;
        // Requests that auto-resolve missing features are rejected here, after the fields are set.
        if (request.autoResolveMissingFeatures) {
            throw new IllegalArgumentException("Best-effort write calls cannot pass methods that should auto-resolve missing features.");
        }
    }

    @Override
    public final boolean shouldAutoResolveMissingFeatures(ClientConnection connection) {
        return this.request.autoResolveMissingFeatures;
    }

    @Override
    public final Feature[] getFeatures(ClientConnection connection) {
        return (Feature[]) this.request.features;
    }

    @Override
    public final void onFailure(Status status) {
        // Calling getClass makes a null mapper fail with NullPointerException.
        exceptionMapper.getClass();
        // A status with a resolution becomes a ResolvableApiException; any other status becomes a
        // plain ApiException.
        ApiException result = status.hasResolution() ? new ResolvableApiException(status) : new ApiException(status);
        callback.setException(result);
    }

    @Override
    public final void onError(RuntimeException runtime) {
        callback.setException(runtime);
    }

    @Override
    public final void runRequest(ClientConnection connection) throws DeadObjectException {
        try {
            // On success the source is left for the request to complete; only failures are set
            // here.
            this.request.execute(connection.client, this.callback);
        } catch (DeadObjectException de) {
            throw de;
        } catch (RemoteException re) {
            // Other remote failures are turned into a Status and reported like any failed status.
            this.onFailure(BaseApiCall.toStatus(re));
        } catch (RuntimeException runtime) {
            this.callback.setException(runtime);
        }
    }

    @Override
    public final void sendPayload(InFlightCalls calls, boolean shutdownOnDisconnect) {
        // Records the source with its shutdownOnDisconnect flag among the in-flight calls.
        calls.callbacks.put(this.callback, shutdownOnDisconnect);
        // A listener built from the in-flight calls and the source is queued on the source's task
        // with ExecutorHolder.instance, then flushListeners processes the queue.
        InFlightCalls completionNode = new InFlightCalls(calls, this.callback);
        ResultHandler handler = this.callback.task;
        handler.listeners.enqueue(new CompletionNotifier(ExecutorHolder.instance, completionNode));
        handler.flushListeners();
    }
}
