/*
 * Singly linked node holding only a next reference, plus a shared INSTANCE.
 */
package unnamed;

public final class LinkedNode {

    public static final LinkedNode INSTANCE = new LinkedNode();
    public LinkedNode next;

}
