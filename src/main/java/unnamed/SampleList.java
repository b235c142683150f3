/*
 * An unmodifiable list base whose iteration goes through SampleListIterator, reading by index
 * through the subclass's get and size.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;

/** A list that cannot be changed; its iterators do not remove. */
public abstract class SampleList extends AbstractList {
    public static final SampleListIterator EMPTY_ITERATOR = new SampleListIterator(Collections.emptyList());

    @Override
    public Iterator iterator() {
        return new SampleListIterator(this);
    }
}
