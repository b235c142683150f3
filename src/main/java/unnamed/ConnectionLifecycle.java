/*
 * Holds a replaceable remote client. reset only logs "reset" to that client and does nothing when
 * no client is set.
 */
package unnamed;

/**
 * A client's connection to a remote service, reset on request.
 */
public class ConnectionLifecycle {
    public RemoteClient connection;

    public ConnectionLifecycle(RemoteClient connection) {
        this.connection = connection;
    }

    public void reset() {
        if (connection != null) {
            connection.log("reset");
        }
    }
}
