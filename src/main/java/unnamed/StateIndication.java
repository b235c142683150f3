/*
 * An immutable record of a target connection state, with its error reason, the fallback host and
 * the retry count.
 */
package unnamed;

import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.types.ErrorInfo;

/**
 * A connection state to move to, with the reason and the host to try.
 */
public class StateIndication {
    public final ConnectionState state;
    public final ErrorInfo reason;
    public final String fallback;
    public final int retryCount;

    public StateIndication(ConnectionState state, ErrorInfo reason, String fallback, int retryCount) {
        this.state = state;
        this.reason = reason;
        this.fallback = fallback;
        this.retryCount = retryCount;
    }
}
