/*
 * Stand-in for RecyclerView (not served from Maven Central; the app reaches its item animator by
 * its R8 name L): a list view with the item animator whose pending animations run each frame.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public Object L;

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
