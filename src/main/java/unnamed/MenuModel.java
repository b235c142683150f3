/*
 * Keeps a full item list and a filtered view of it. refreshItems rebuilds the view from allItems
 * through the filter. close clears the expanded item and, when every menu is closing, passes the
 * close down into that item's sub menu.
 */
package unnamed;

import java.util.ArrayList;

/**
 * A menu: all its items, the ones that the filter lets through, and the item expanded in place.
 */
public final class MenuModel {
    public final ArrayList<Candidate> allItems = new ArrayList<>();
    public final ArrayList<Candidate> items = new ArrayList<>();
    public final CandidateFilter filter;
    public Candidate expandedItem;

    public MenuModel(CandidateFilter filter) {
        this.filter = filter;
    }

    public void refreshItems() {
        // The view is rebuilt from scratch on each call, so items always keeps allItems' order and
        // drops anything the filter now rejects.
        items.clear();
        for (Candidate candidate : allItems) {
            if (filter.accept(candidate)) {
                items.add(candidate);
            }
        }
    }

    /**
     * Collapses the expanded item; closing all menus closes the open sub menus too.
     */
    public void close(boolean allMenusAreClosing) {
        // The field is read and cleared before recursing, so the nested close already sees this
        // menu as collapsed.
        Candidate expanded = expandedItem;
        expandedItem = null;
        if (allMenusAreClosing && expanded != null && expanded.subMenu != null) {
            // Passing true again makes the close run down a whole chain of expanded sub menus.
            expanded.subMenu.close(true);
        }
    }
}
