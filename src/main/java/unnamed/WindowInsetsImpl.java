/*
 * Each instance belongs to one host WindowInsetsCompat. The root insets and the root view stay
 * null until their setters fill them.
 */
package unnamed;

import android.view.View;

/**
 * The insets behind a WindowInsetsCompat, with the root window's insets and root view when the
 * view they came from is attached.
 */
public class WindowInsetsImpl {
    /**
     * A single shared WindowInsetsCompat built with no arguments.
     */
    public static final WindowInsetsCompat EMPTY = new WindowInsetsCompat();

    public final WindowInsetsCompat host;
    public WindowInsetsCompat rootInsets;
    public View rootView;

    public WindowInsetsImpl(WindowInsetsCompat host) {
        this.host = host;
    }

    public void setRootInsets(WindowInsetsCompat rootInsets) {
        this.rootInsets = rootInsets;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }
}
