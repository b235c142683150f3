// Stand-in for AppCompat's SearchView: the app's code reads its query-text focus listener field,
// which the served class keeps package-private.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
