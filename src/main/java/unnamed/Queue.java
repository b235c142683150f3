/*
 * A raw ArrayDeque sized up front; it still grows when full.
 */
package unnamed;

import java.util.ArrayDeque;

/** A first-in first-out queue with an initial capacity. */
public final class Queue extends ArrayDeque {
    public Queue(int capacity) {
        super(capacity);
    }
}
