/*
 * Stand-in for AppCompat's Toolbar (AppCompat is not served from Maven Central, and the app reaches
 * its menu view by its R8 name e): a bar whose overflow menu can be dismissed.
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
