/*
 * Each reference starts with a fresh SessionState; the field is typed Object and can be
 * reassigned.
 */
package unnamed;

/**
 * A connection and its state.
 */
public class ConnectionRef {
    public Object state = new SessionState();
}
