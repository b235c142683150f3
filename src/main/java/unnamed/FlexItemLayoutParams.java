/*
 * Layout parameters for a child view that add public per-child fields on top of ItemLayoutParams:
 * wrap-before, self alignment, order, collapsed state, and whether grow and shrink were set. Each
 * constructor only passes its argument on to the matching superclass constructor.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class FlexItemLayoutParams extends ItemLayoutParams {

    public boolean wrapBefore;
    public int alignSelf;
    public int order;
    public boolean collapsed;
    public boolean flexGrowSet;
    public boolean flexShrinkSet;

    public FlexItemLayoutParams(int dimension) {
        super(dimension);
    }

    public FlexItemLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlexItemLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
