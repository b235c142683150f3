package unnamed;

import io.ably.lib.types.ErrorInfo;

/**
 * Told when the network comes and goes.
 */
public interface NetworkCallbacks {
    void onNetworkUnavailable2(ErrorInfo reason);

    void onNetworkAvailable2();
}
