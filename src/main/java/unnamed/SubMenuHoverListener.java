/*
 * An immutable holder of the PopupOwner this listener works for.
 */
package unnamed;

/**
 * Watches the pointer over a cascading popup's items; value is the popup whose sub menus it opens
 * and closes.
 */
public final class SubMenuHoverListener {
    public final PopupOwner value;

    public SubMenuHoverListener(PopupOwner value) {
        this.value = value;
    }
}
