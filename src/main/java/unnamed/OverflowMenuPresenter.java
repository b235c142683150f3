/*
 * dismiss closes the popup only while it is showing, and returns whether it did so.
 */
package unnamed;

import android.widget.PopupWindow;

/**
 * Shows a menu's overflow items in a popup.
 */
public class OverflowMenuPresenter {
    public PopupWindow popup;

    public boolean dismiss() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            return true;
        }
        return false;
    }
}
