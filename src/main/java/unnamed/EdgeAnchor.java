/*
 * Holds only a mutable int margin, which is zero until set.
 */
package unnamed;

/**
 * One edge of a widget, with the margin kept to what it is constrained to.
 */
public final class EdgeAnchor {
    public int margin;
}
