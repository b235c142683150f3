/*
 * Checks membership by a linear scan over the stored array, so a lookup costs time in proportion
 * to the size, and duplicates do no harm.
 */
package unnamed;

import java.util.Arrays;

/**
 * A fixed set of int values.
 */
public final class ImmutableIntSet implements IntSet {
    private final int[] values;

    ImmutableIntSet(int[] values) {
        this.values = values;
    }

    @Override
    public boolean contains(int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return Arrays.toString(values);
    }
}
