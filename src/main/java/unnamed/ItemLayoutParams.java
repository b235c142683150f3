/*
 * Layout parameters for a child view. They can be built from one size used for both width and
 * height, from XML attributes, or by copying another parameter set.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout parameters of an item in a flexible row.
 */
public class ItemLayoutParams extends ViewGroup.LayoutParams {
    public ItemLayoutParams(int size) {
        super(size, size);
    }

    public ItemLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
