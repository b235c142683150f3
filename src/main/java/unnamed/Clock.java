/*
 * Has one method, so a lambda can serve as the time source.
 */
package unnamed;

/** The time source the player reads; callers hand in their own. */
public interface Clock {
    long elapsedRealtime();
}
