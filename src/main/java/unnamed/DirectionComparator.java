/*
 * Comparator for Comparable values that sorts in natural order for direction 0 and in reverse
 * order for any other direction. Two shared instances cover both cases.
 */
package unnamed;

import java.util.Comparator;

public final class DirectionComparator implements Comparator {
    public static final DirectionComparator NATURAL = new DirectionComparator(0);
    public static final DirectionComparator REVERSED = new DirectionComparator(1);

    public final int direction;

    public DirectionComparator(int direction) {
        this.direction = direction;
    }

    @Override
    public final Comparator reversed() {
        // reversed returns the shared opposite instance instead of wrapping this one. Because any
        // non-zero direction counts as reversed, its reverse is NATURAL.
        switch (this.direction) {
            case 0:
                return REVERSED;
            default:
                return NATURAL;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (this.direction) {
            case 0:
                Comparable a = (Comparable) first;
                Comparable b = (Comparable) second;
                Preconditions.checkNotNullParameter(a, "a");
                Preconditions.checkNotNullParameter(b, "b");
                return a.compareTo(b);
            default:
                // Reversed order swaps the operands. Comparing 1 with 2 returns 2.compareTo(1),
                // which is positive, so 2 sorts first.
                Comparable a2 = (Comparable) first;
                Comparable b2 = (Comparable) second;
                Preconditions.checkNotNullParameter(a2, "a");
                Preconditions.checkNotNullParameter(b2, "b");
                return b2.compareTo(a2);
        }
    }
}
