/*
 * On every animation frame, invalidates the parent of the view held by the owner's target layer,
 * so that parent redraws.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.view.View;

public final class ViewUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimationController owner;

    public ViewUpdateListener(AnimationController owner, View view) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // target must be an AnimatedLayer, or the cast throws ClassCastException.
        AnimatedLayer layer = (AnimatedLayer) owner.target;
        ((View) layer.view.getParent()).invalidate();
    }
}
