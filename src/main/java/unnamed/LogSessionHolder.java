/*
 * Wraps a platform media metrics LogSessionId; NONE holds the platform's LOG_SESSION_ID_NONE.
 */
package unnamed;

import android.media.metrics.LogSessionId;

public final class LogSessionHolder {
    public static final LogSessionHolder NONE = new LogSessionHolder(LogSessionId.LOG_SESSION_ID_NONE);
    public final LogSessionId sessionId;

    public LogSessionHolder(LogSessionId logSessionId) {
        this.sessionId = logSessionId;
    }
}
