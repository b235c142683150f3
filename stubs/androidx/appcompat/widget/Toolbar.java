/*
 * Stand-in for AppCompat's Toolbar (the app reaches its menu view by its R8 name e, which no served
 * jar has, and the served AAR's classes would clash with the stand-ins in this package): a bar whose
 * overflow menu can be dismissed.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class Toolbar extends FrameLayout {
    public ActionMenuView e;

    public Toolbar(Context context) {
        super(context);
    }
}
