/*
 * Holds the idle time in milliseconds plus a binding whose value starts as a new SessionFlags
 * object.
 */
package unnamed;

/**
 * Counts how long a session has been idle; its binding holds the session's flags.
 */
public class SessionMonitor {
    public long idleMillis;
    public final Binding binding = new Binding();

    public static final class Binding {
        public Object value = new SessionFlags();
    }
}
