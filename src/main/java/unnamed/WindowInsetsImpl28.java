/*
 * Adds no behaviour of its own; it passes the host and the platform insets up to
 * WindowInsetsImpl21.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Platform insets from API 28 on.
 */
public class WindowInsetsImpl28 extends WindowInsetsImpl21 {
    public WindowInsetsImpl28(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
