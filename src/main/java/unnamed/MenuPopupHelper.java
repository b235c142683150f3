/*
 * Only marks an item as expanded; it does not open or show anything.
 */
package unnamed;

/**
 * Performs the action of a menu's items: an item with a sub menu expands it.
 */
public final class MenuPopupHelper {
    public final MenuModel menu;

    public MenuPopupHelper(MenuModel menu) {
        this.menu = menu;
    }

    public boolean performItemAction(Candidate item, Object presenter, int flags) {
        // Null, disabled and leaf items return false and leave expandedItem unchanged.
        if (item == null || !item.isEnabled() || !item.hasSubMenu()) {
            return false;
        }
        // This replaces any item that was expanded before.
        menu.expandedItem = item;
        return true;
    }
}
