package unnamed;

import io.ably.lib.types.ErrorInfo;

/**
 * Told whether the connection came back after new credentials, or why not.
 */
public interface AuthUpdateListener {
    void onUpdate(boolean success, ErrorInfo reason);
}
