/*
 * Checks the popup menu adapter and the hover runnable. The adapter lists the menu's items that
 * pass the model's filter, leaves out the expanded item, and binds each title and enabled flag
 * into an ItemView. Running the runnable closes the sub menu held open, clears the popup's closing
 * flag and expands the hovered item in its own menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {
    @Test
    public void listsTheItemsPastTheExpandedOneInTheirItemViews() {
        Context context = RuntimeEnvironment.getApplication();
        // The filter keeps only items with a non-empty title, which drops the blank candidate.
        MenuModel menu = new MenuModel(candidate -> candidate.title.length() > 0);
        Candidate copy = new Candidate("Copy");
        Candidate share = new Candidate("Share");
        Candidate print = new Candidate("Print");
        // Disabled so the test can check that the flag reaches the view.
        print.enabled = false;
        menu.allItems.add(copy);
        menu.allItems.add(new Candidate(""));
        menu.allItems.add(share);
        menu.allItems.add(print);
        menu.expandedItem = share;

        MenuAdapter adapter = new MenuAdapter(new MenuPopup(menu, LayoutInflater.from(context)));
        // Of the four items the blank one fails the filter and the expanded Share is left out,
        // which leaves Copy and Print, so position 1 is Print.
        assertEquals(2, adapter.getCount());
        ItemView view = (ItemView) adapter.getView(1, null, new FrameLayout(context));
        assertEquals("Print", view.getText().toString());
        assertFalse(view.isEnabled());
    }

    @Test
    public void hoverRunnableClosesTheOpenSubMenuAndExpandsTheItem() {
        PopupOwner popup = new PopupOwner();
        MenuModel openSubMenu = new MenuModel(candidate -> true);
        openSubMenu.expandedItem = new Candidate("Old");
        MenuModel menu = new MenuModel(candidate -> true);
        Candidate share = new Candidate("Share");
        share.subMenu = new MenuModel(candidate -> true);

        // The runnable gets the listener on the popup, the holder of the sub menu now open, the
        // hovered item and the helper for the menu that owns it.
        new MenuItemClickRunnable(new SubMenuHoverListener(popup), new SubMenuHolder(openSubMenu), share,
                new MenuPopupHelper(menu)).run();
        // The previously open sub menu loses its expanded item.
        assertNull(openSubMenu.expandedItem);
        assertFalse(popup.closingSubMenu);
        // The hovered item becomes the expanded item of its own menu.
        assertSame(share, menu.expandedItem);
    }
}
