/*
 * Loss of the network carries an Ably ErrorInfo reason; its return carries nothing.
 */
package unnamed;

import io.ably.lib.types.ErrorInfo;

/**
 * Told when the network comes and goes.
 */
public interface NetworkCallbacks {
    void onNetworkUnavailable(ErrorInfo reason);

    void onNetworkAvailable();
}
