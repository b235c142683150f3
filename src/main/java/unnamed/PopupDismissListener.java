/*
 * When the popup is dismissed, detaches the given global layout listener from the popup's anchor
 * view.
 */
package unnamed;

import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupDismissListener implements PopupWindow.OnDismissListener {

    public final SpinnerPopup popup;

    public final PopupLayoutListener layoutListener;

    public PopupDismissListener(SpinnerPopup spinnerPopup, PopupLayoutListener popupLayoutListener) {
        this.popup = spinnerPopup;
        this.layoutListener = popupLayoutListener;
    }

    @Override
    public final void onDismiss() {
        ViewTreeObserver viewTreeObserver = this.popup.anchorView.getViewTreeObserver();
        // getViewTreeObserver may return null here, so removal happens only when an observer
        // exists.
        if (viewTreeObserver != null) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutListener);
        }
    }
}
