/*
 * Stand-in for RecyclerView (the app reaches its item animator by its R8 name L, which no served jar
 * has, and the served AAR's classes would clash with the stand-ins in this package): a list view
 * with the item animator whose pending animations run each frame.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public Object L;

    public RecyclerView(Context context) {
        super(context);
    }

    /**
     * Places no children, unlike RecyclerView, which lays them out here.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
