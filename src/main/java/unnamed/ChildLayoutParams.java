/*
 * Adds a baseline flag, false by default, to the platform's width-and-height layout parameters.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Layout parameters of a constraint layout's child; needsBaseline asks for its baseline.
 */
public class ChildLayoutParams extends ViewGroup.LayoutParams {
    public boolean needsBaseline;

    public ChildLayoutParams(int width, int height) {
        super(width, height);
    }
}
