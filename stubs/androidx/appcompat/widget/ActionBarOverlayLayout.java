// Stand-in for AppCompat's ActionBarOverlayLayout, which the app's code calls by its R8 names
// (h, E, l, F) that no served jar has: the layout that slides the action bar out of view.
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public class ActionBarOverlayLayout extends FrameLayout {
    /** The action bar's container, which the hide offset moves. */
    public View l;
    /** The running hide-offset animation, if any. */
    public ViewPropertyAnimator E;
    /** Forgets the animation once it ends or is cancelled. */
    public final Animator.AnimatorListener F = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            E = null;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            E = null;
        }
    };

    public ActionBarOverlayLayout(Context context) {
        super(context);
    }

    /** Stops the running hide-offset animation. */
    public void h() {
        // Only cancels the animation here, unlike AppCompat, which first also removes its posted
        // hide-offset callbacks.
        if (E != null) {
            E.cancel();
        }
    }
}
