/*
 * A single membership query over ints, with no size or iteration.
 */
package unnamed;

/**
 * A set of int values.
 */
public interface IntSet {
    boolean contains(int value);
}
