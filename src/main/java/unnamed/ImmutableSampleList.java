/*
 * Keeps the array and count as given; the callers shown pass fresh arrays of exact size, and EMPTY
 * is shared for size zero.
 */
package unnamed;

/** An ImmutableList held in an array. */
public final class ImmutableSampleList extends ImmutableList {
    public static final ImmutableSampleList EMPTY = new ImmutableSampleList(new Object[0], 0);

    public final Object[] elements;
    public final int size;

    public ImmutableSampleList(Object[] elements, int size) {
        this.elements = elements;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        // Bounds are checked against size rather than the array's length, so get can never reach
        // extra slots in the array.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
        return elements[index];
    }

    @Override
    public int size() {
        return size;
    }
}
