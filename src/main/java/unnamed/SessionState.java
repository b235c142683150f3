/*
 * Pairs a mutable session id with a Session created together with this state.
 */
package unnamed;

/**
 * A connection's session and its id.
 */
public class SessionState {
    public String sessionId;
    public final Session session = new Session();
}
