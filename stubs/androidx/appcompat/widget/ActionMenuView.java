/*
 * Stand-in for AppCompat's ActionMenuView (the app reaches its presenter by its R8 name B, which no
 * served jar has, and the served AAR's classes would clash with the stand-ins in this package): the
 * menu view and the presenter showing its overflow.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.LinearLayout;
import unnamed.OverflowMenuPresenter;

public class ActionMenuView extends LinearLayout {
    public OverflowMenuPresenter B;

    public ActionMenuView(Context context) {
        super(context);
    }
}
