/*
 * Holds one mutable int in a public field that callers can share.
 */
package unnamed;

public final class IntHolder {
    public int value;
}
