/*
 * Plain mutable fields; getKeyset returns timeoutState, which is null until one is set.
 */
package unnamed;

/**
 * What the connection's action loop waits on: whether it is closed, how long to wait, and the
 * state change due when the wait times out.
 */
public class ConnectionSnapshot {
    public boolean closed;
    public long timeout;
    public StateIndication timeoutState;

    public StateIndication getKeyset() {
        return timeoutState;
    }
}
