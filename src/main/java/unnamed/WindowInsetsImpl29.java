/*
 * Adds no behaviour of its own; it passes the host and the platform insets up to
 * WindowInsetsImpl28.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Platform insets from API 29 on.
 */
public class WindowInsetsImpl29 extends WindowInsetsImpl28 {
    public WindowInsetsImpl29(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
