/*
 * Starts connected; log records the reason and marks the client disconnected, overwriting any
 * earlier reason.
 */
package unnamed;

/**
 * A connection to a remote service; log ends it with the reason given.
 */
public class RemoteClient {
    public boolean connected = true;
    public String disconnectReason;

    public void log(String reason) {
        disconnectReason = reason;
        connected = false;
    }
}
