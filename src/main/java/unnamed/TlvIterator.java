/*
 * Wraps the live iterator of container.fields, so adding to the container mid-walk makes next
 * throw ConcurrentModificationException. remove keeps Iterator's default and throws
 * UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;

/**
 * Walks the top-level elements of a {@link TlvContainer} in order.
 */
public class TlvIterator implements Iterator<TlvField> {
    private final Iterator<TlvField> fields;

    public TlvIterator(TlvContainer container) {
        this.fields = container.fields.iterator();
    }

    @Override
    public boolean hasNext() {
        return fields.hasNext();
    }

    @Override
    public TlvField next() {
        return fields.next();
    }
}
