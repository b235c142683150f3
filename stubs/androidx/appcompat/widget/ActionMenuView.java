/*
 * Stand-in for AppCompat's ActionMenuView (AppCompat is not served from Maven Central, and the app
 * reaches its presenter by its R8 name B): the menu view and the presenter showing its overflow.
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
