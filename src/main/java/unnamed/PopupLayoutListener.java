/*
 * On every layout pass it checks the anchor view: when it is not shown the popup is dismissed,
 * otherwise show is called again to place it.
 */
package unnamed;

import android.view.ViewTreeObserver;

/**
 * Keeps a spinner's popup in step with the layout: it is dismissed once the anchor is no longer
 * shown, and placed again otherwise.
 */
public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SpinnerPopup popup;

    public PopupLayoutListener(SpinnerPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onGlobalLayout() {
        if (!popup.anchorView.isShown()) {
            popup.dismiss();
        } else {
            popup.show();
        }
    }
}
