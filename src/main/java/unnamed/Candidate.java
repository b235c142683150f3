/*
 * Holds one menu entry. enabled defaults to true, and a non-null subMenu is the only thing that
 * makes hasSubMenu return true.
 */
package unnamed;

/**
 * An item of a menu: its title, whether it can be chosen, and the sub menu it opens, if any.
 */
public final class Candidate {
    public final CharSequence title;
    public boolean enabled = true;
    public MenuModel subMenu;

    public Candidate(CharSequence title) {
        this.title = title;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasSubMenu() {
        return subMenu != null;
    }
}
