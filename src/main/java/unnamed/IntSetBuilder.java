/*
 * Collects boxed ints in an Object array and unboxes them into a fresh int array on build;
 * duplicates are kept.
 */
package unnamed;

/**
 * Collects int values into an ImmutableIntSet.
 */
public final class IntSetBuilder {
    public Object[] elements;
    public int size;

    public IntSetBuilder(int capacity) {
        elements = new Object[capacity];
    }

    public void ensureCapacity(int capacity) {
        if (elements.length < capacity) {
            // Grows to at least double the length: from capacity 2, a third add asks for 3 and
            // gets 4; from 0 it gets 1.
            Object[] grown = new Object[Math.max(capacity, elements.length * 2)];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
    }

    public void add(int value) {
        ensureCapacity(size + 1);
        elements[size++] = value;
    }

    public ImmutableIntSet build() {
        int[] values = new int[size];
        for (int i = 0; i < size; i++) {
            values[i] = (Integer) elements[i];
        }
        return new ImmutableIntSet(values);
    }
}
