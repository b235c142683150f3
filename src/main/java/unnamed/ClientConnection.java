/*
 * Holds the client as a plain Object, so any kind of client fits.
 */
package unnamed;

/**
 * A connected API client, the one a call runs against.
 */
public class ClientConnection {
    public final Object client;

    public ClientConnection(Object client) {
        this.client = client;
    }
}
