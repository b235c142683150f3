/*
 * Holds the realtime connection's current and pending state indications and a queue of actions.
 * requestState records the pending indication and queues an applyKeyset action. Applying that
 * action updates currentState and the connection's state and clears the pending indication. Both
 * methods run under the manager's monitor and call notifyAll, which is what wakes threads blocked
 * in ConnectionWaiter.waitFor. At construction the manager registers its network listener on the
 * registry it is given.
 */
package unnamed;

import io.ably.lib.realtime.ConnectionState;
import io.ably.lib.types.ErrorInfo;

import java.util.ArrayDeque;

/**
 * A realtime connection's state machine: queued actions run on its thread, and each state change
 * is requested and applied under its lock.
 */
public class ConnectionManager {
    public static final ErrorInfo DEFAULT_ERROR = new ErrorInfo("Connection unavailable", 503, 80000);

    public final ArrayDeque<Runnable> actions = new ArrayDeque<>();
    public final ConnectionSnapshot snapshot = new ConnectionSnapshot();
    public final Connection connection;
    /**
     * Starts as initialized with no reason, matching the connection's own initial state.
     */
    public StateIndication currentState = new StateIndication(ConnectionState.initialized, null, null, 0);
    public StateIndication pendingKeyset;
    public ConnectionNetworkListener networkListener;

    public ConnectionManager(CallbackRegistry network) {
        connection = new Connection(network);
        networkListener = new ConnectionNetworkListener(this);
        network.addListener(networkListener);
    }

    public static final class Connection {
        public ConnectionState state = ConnectionState.initialized;
        public final Network network;

        Connection(CallbackRegistry callbacks) {
            network = new Network(callbacks);
        }
    }

    public static final class Network {
        public final CallbackRegistry callbacks;

        Network(CallbackRegistry callbacks) {
            this.callbacks = callbacks;
        }
    }

    /** Queues the change for the action loop. */
    public synchronized void requestState(Object transport, StateIndication indication) {
        // A later request overwrites pendingKeyset, but each queued action still applies its own
        // indication, in queue order.
        pendingKeyset = indication;
        // The change happens only when something drains actions; requestState itself alters
        // neither currentState nor connection.state.
        actions.add(() -> applyKeyset(transport, indication));
        notifyAll();
    }

    public synchronized void applyKeyset(Object transport, StateIndication indication) {
        currentState = indication;
        connection.state = indication.state;
        pendingKeyset = null;
        notifyAll();
    }

    public void reconnect() {
        // A reconnect is just a queued request for the connecting state, with no transport and no
        // reason.
        requestState(null, new StateIndication(ConnectionState.connecting, null, null, 0));
    }
}
