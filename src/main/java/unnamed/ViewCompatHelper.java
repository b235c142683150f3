/*
 * Bridges View.getRootWindowInsets to the compat type, wrapping the platform insets in a new
 * WindowInsetsCompat on every call.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

/**
 * View helpers of the insets compat layer.
 */
public final class ViewCompatHelper {
    /**
     * The insets of the window that the view is attached to; null when it is not attached.
     */
    public static WindowInsetsCompat getRootWindowInsets(View view) {
        WindowInsets insets = view.getRootWindowInsets();
        return insets == null ? null : new WindowInsetsCompat(insets);
    }
}
