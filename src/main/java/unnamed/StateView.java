/*
 * A View that requests a redraw on every drawable state change, after the base class has updated
 * its drawables.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A view that draws a pressed state until it is reset.
 */
public class StateView extends View {
    public int[] pressed;

    public StateView(Context context) {
        super(context);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
