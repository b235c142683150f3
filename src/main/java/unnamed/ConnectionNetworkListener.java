/*
 * Turns network availability callbacks into ConnectionManager state changes. Each callback reads
 * currentState under the manager's lock, then acts outside it. Losing the network while connected
 * or connecting requests a disconnected state that carries the error, and regaining it while
 * disconnected or suspended starts a reconnect; other states are left alone.
 */
package unnamed;

import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.types.ErrorInfo;

public final class ConnectionNetworkListener implements NetworkCallbacks {
    public final ConnectionManager connection;
    
    public ConnectionNetworkListener(final ConnectionManager connection) {
        this.connection = connection;
    }
    
    @Override
    public final void onNetworkUnavailable(final ErrorInfo errorInfo) {
        final ConnectionManager connectionManager = this.connection;
        StateIndication current;
        // Only the read is locked; the decision below uses this snapshot.
        synchronized (connectionManager) {
            current = connectionManager.currentState;
        }
        final ConnectionState state = current.state;
        BitUtil.debug("ce", "onNetworkUnavailable(); currentState = " + state.name() + "; reason = " + errorInfo.toString());
        if (state == ConnectionState.connected || state == ConnectionState.connecting) {
            BitUtil.debug("ce", "onNetworkUnavailable(): closing connected transport");
            connectionManager.requestState(null, new StateIndication(ConnectionState.disconnected, errorInfo, null, 18));
        }
    }
    
    @Override
    public final void onNetworkAvailable() {
        final ConnectionManager connectionManager = this.connection;
        StateIndication current;
        synchronized (connectionManager) {
            current = connectionManager.currentState;
        }
        final ConnectionState state = current.state;
        BitUtil.debug("ce", "onNetworkAvailable(): currentState = " + state.name());
        // Connecting is not in this check, so an attempt already under way is not restarted.
        if (state == ConnectionState.disconnected || state == ConnectionState.suspended) {
            BitUtil.debug("ce", "onNetworkAvailable(): initiating reconnect");
            connectionManager.reconnect();
        }
    }
}
