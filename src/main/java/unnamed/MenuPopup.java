/*
 * Pairs a menu with the inflater for its item views; both are fixed when the popup is built.
 */
package unnamed;

import android.view.LayoutInflater;

/**
 * A popup that lists a menu's items; its inflater makes their views.
 */
public final class MenuPopup {
    public final MenuModel menu;
    public final LayoutInflater inflater;

    public MenuPopup(MenuModel menu, LayoutInflater inflater) {
        this.menu = menu;
        this.inflater = inflater;
    }
}
