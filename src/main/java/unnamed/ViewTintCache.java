/*
 * Passes a view's inflation attributes on to View.saveAttributeDataForStyleable, with 0 as the
 * default style resource. viewMap holds its keys weakly, so an entry goes once its view is
 * collected.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Keeps the styled attribute data a view was inflated with, for the layout inspector.
 */
public final class ViewTintCache {
    public static WeakHashMap<View, Object> viewMap = new WeakHashMap<>();

    public static void apply(View view, Context context, int[] styleable, AttributeSet attrs, TypedArray array, int defStyleAttr) {
        view.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, 0);
    }
}
