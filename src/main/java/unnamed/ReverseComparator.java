/*
 * Comparator wrapper that orders in the opposite direction of orig by passing the two arguments on
 * in swapped order.
 */
package unnamed;

import java.io.Serializable;

public final class ReverseComparator extends OrderedComparator implements Serializable {
    public final OrderedComparator orig;

    public ReverseComparator(OrderedComparator orig) {
        this.orig = orig;
    }

    @Override
    public final OrderedComparator reverse() {
        // Reversing twice returns the wrapped comparator itself, not a new wrapper.
        return this.orig;
    }

    @Override
    public final int compare(Object first, Object second) {
        return this.orig.compare(second, first);
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        } else {
            if (other instanceof ReverseComparator) {
                ReverseComparator reversed = (ReverseComparator) other;
                // Two reversals are equal when the comparators they wrap are equal.
                return this.orig.equals(reversed.orig);
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Derived only from orig, so wrappers that are equal also get equal hashes.
        return -this.orig.hashCode();
    }

    @Override
    public final String toString() {
        return this.orig + ".reverse()";
    }
}
