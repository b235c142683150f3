/*
 * One mutable flag, false until set; nothing here changes it.
 */
package unnamed;

/**
 * A cascading popup; closingSubMenu is set while it closes one of its sub menus.
 */
public final class PopupOwner {
    public boolean closingSubMenu;
}
