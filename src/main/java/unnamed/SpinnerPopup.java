/*
 * A ListPopupWindow anchored at construction to the given view, which it also keeps in anchorView.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ListPopupWindow;

/**
 * The drop-down list of a spinner, shown under its anchor view.
 */
public final class SpinnerPopup extends ListPopupWindow {
    public final View anchorView;

    public SpinnerPopup(Context context, View anchorView) {
        super(context);
        this.anchorView = anchorView;
        setAnchorView(anchorView);
    }
}
