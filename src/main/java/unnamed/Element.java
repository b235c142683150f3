package unnamed;

/**
 * An element of an ArrayBackedList.
 */
public abstract class Element {
}
