/*
 * Holds the animated View in a final field set at construction; it is not checked for null.
 */
package unnamed;

import android.view.View;

/**
 * A layer whose view is animated inside its parent.
 */
public final class AnimatedLayer {
    public final View view;

    public AnimatedLayer(View view) {
        this.view = view;
    }
}
