/*
 * Each reverse call wraps this comparator in a new ReverseComparator.
 */
package unnamed;

import java.util.Comparator;

/**
 * A comparator that can give its reverse order.
 */
public abstract class OrderedComparator implements Comparator {
    public OrderedComparator reverse() {
        return new ReverseComparator(this);
    }
}
