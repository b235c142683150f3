/*
 * Grows a backing array and copies it at its exact size on build, so later adds do not change
 * lists already built.
 */
package unnamed;

import java.util.Arrays;

/** Collects elements for an ImmutableList; null elements are refused. */
public final class ImmutableListBuilder {
    private Object[] elements = new Object[4];
    private int size;

    public ImmutableListBuilder add(Object element) {
        Assertions.checkNotNull(element);
        if (size == elements.length) {
            // Capacity starts at 4 and doubles when full: the fifth add grows it to 8, and the
            // ninth to 16.
            elements = Arrays.copyOf(elements, size * 2);
        }
        elements[size++] = element;
        return this;
    }

    public ImmutableSampleList build() {
        return size == 0 ? ImmutableSampleList.EMPTY : new ImmutableSampleList(Arrays.copyOf(elements, size), size);
    }
}
