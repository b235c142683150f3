/*
 * Immutable pair of TimePoint values. The constructor neither checks them for null nor orders
 * them.
 */
package unnamed;

/** The seek points around a time; first and second are the same point when one fits exactly. */
public final class TimePointPair {
    public final TimePoint first;
    public final TimePoint second;

    public TimePointPair(TimePoint first, TimePoint second) {
        this.first = first;
        this.second = second;
    }
}
