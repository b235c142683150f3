/*
 * An immutable holder of one MenuModel, fixed at construction.
 */
package unnamed;

/**
 * An open sub menu of a cascading popup.
 */
public final class SubMenuHolder {
    public final MenuModel menu;

    public SubMenuHolder(MenuModel menu) {
        this.menu = menu;
    }
}
