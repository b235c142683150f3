/*
 * Holds the shared element callback for entering transitions and hands it back through its getter.
 */
package unnamed;

import android.app.SharedElementCallback;

/**
 * A fragment, as far as its transitions go.
 */
public class AppFragment {
    public SharedElementCallback enterTransitionCallback;

    public SharedElementCallback getEnterTransitionCallback() {
        return enterTransitionCallback;
    }
}
