/*
 * A read-only cursor that walks any List by index from zero and checks the list's current size on
 * every step.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Walks a list in order without changing it. */
public final class SampleListIterator implements Iterator {
    private final List list;
    private int index;

    public SampleListIterator(List list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return index < list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Returns the element at the cursor and then moves past it, so index 0 is read first and a
        // call after the last element throws.
        return list.get(index++);
    }
}
