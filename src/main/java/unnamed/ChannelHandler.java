/*
 * Each handler gets its own ConnectionRef, created along with the handler.
 */
package unnamed;

/**
 * Handles a channel's events for its connection.
 */
public class ChannelHandler {
    public final ConnectionRef connection = new ConnectionRef();
}
