/*
 * Adds no behaviour of its own; it passes the host and the platform insets up to
 * ConsumedInsetsImpl.
 */
package unnamed;

import android.view.WindowInsets;

/**
 * Platform insets from API 21 on.
 */
public class WindowInsetsImpl21 extends ConsumedInsetsImpl {
    public WindowInsetsImpl21(WindowInsetsCompat host, WindowInsets insets) {
        super(host, insets);
    }
}
