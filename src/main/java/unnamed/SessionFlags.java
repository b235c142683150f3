/*
 * A mutable holder for a session's flags; timedOut starts false.
 */
package unnamed;

/**
 * A session's state flags.
 */
public class SessionFlags {
    public boolean timedOut;
}
