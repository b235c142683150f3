/*
 * List adapter over the owning popup's menu items that hides the menu's expanded item.
 * updateSelection records that item's position in excludedIndex. getCount subtracts one from the
 * size, and getItem shifts positions at or past the excluded one up by one, so the rows skip that
 * item. Every data change reruns updateSelection before listeners are notified.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.kiosk.R;

import java.util.ArrayList;

public final class MenuAdapter extends BaseAdapter {
    public final MenuPopup owner;

    /* Position of the expanded item, which the adapter leaves out; -1 if none. */
    public int excludedIndex = -1;

    public MenuAdapter(MenuPopup owner) {
        this.owner = owner;
        updateSelection();
    }

    public final void updateSelection() {
        MenuModel menuModel = this.owner.menu;
        Candidate candidate = menuModel.expandedItem;
        if (candidate != null) {
            menuModel.refreshItems();
            ArrayList<Candidate> items = menuModel.items;
            int size = items.size();
            for (int i = 0; i < size; i++) {
                // Items are matched by identity. If the expanded item is not in the list, the loop
                // ends and excludedIndex falls through to -1.
                if (items.get(i) == candidate) {
                    this.excludedIndex = i;
                    return;
                }
            }
        }
        this.excludedIndex = -1;
    }

    @Override
    public final Candidate getItem(int position) {
        MenuModel menuModel = this.owner.menu;
        menuModel.refreshItems();
        ArrayList<Candidate> items = menuModel.items;
        int excludedIndex = this.excludedIndex;
        // Example: with five items and excludedIndex 2, positions 0 and 1 map to themselves, while
        // positions 2 and 3 map to items 3 and 4.
        if (excludedIndex >= 0 && position >= excludedIndex) {
            position++;
        }
        return items.get(position);
    }

    @Override
    public final int getCount() {
        MenuModel menuModel = this.owner.menu;
        menuModel.refreshItems();
        int size = menuModel.items.size();
        return this.excludedIndex < 0 ? size : size - 1;
    }

    @Override
    public final long getItemId(int position) {
        // Ids are adapter positions, so they change when the excluded item moves.
        return position;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // A recycled view is reused as it is, and only missing rows are inflated. Either way the
        // view is cast to ItemView to bind the item.
        if (view == null) {
            view = this.owner.inflater.inflate(R.layout.abc_list_menu_item_layout, viewGroup, false);
        }
        ((ItemView) view).bind(getItem(position));
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        updateSelection();
        super.notifyDataSetChanged();
    }
}
