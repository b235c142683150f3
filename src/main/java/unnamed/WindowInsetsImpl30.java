/*
 * Passes the host and the insets up the chain. CONSUMED wraps the platform's WindowInsets.CONSUMED
 * in one shared compat instance.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Platform insets from API 30 on.
 */
public class WindowInsetsImpl30 extends WindowInsetsImpl29 {
    public static final WindowInsetsCompat CONSUMED = new WindowInsetsCompat(WindowInsets.CONSUMED);

    public WindowInsetsImpl30(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
