/*
 * Runs one of two vertical animations on the layout's member l. Action 0 animates translationY to
 * 0, and any other action animates it to minus l's height.
 */
package unnamed;

import androidx.appcompat.widget.ActionBarOverlayLayout;

public final class OverlayAnimRunnable implements Runnable {

    public final int action;
    public final ActionBarOverlayLayout layout;

    public OverlayAnimRunnable(ActionBarOverlayLayout layout, int action) {
        this.action = action;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                ActionBarOverlayLayout actionBarOverlayLayout = this.layout;
                // h is called before each new animation starts, and the new animator is stored in
                // E with F as its listener.
                actionBarOverlayLayout.h();
                actionBarOverlayLayout.E = actionBarOverlayLayout.l.animate().translationY(0.0f).setListener(actionBarOverlayLayout.F);
                return;
            default:
                ActionBarOverlayLayout actionBarOverlayLayout2 = this.layout;
                actionBarOverlayLayout2.h();
                // Example: for a height of 56 pixels, the target translationY is -56.
                actionBarOverlayLayout2.E = actionBarOverlayLayout2.l.animate().translationY(-actionBarOverlayLayout2.l.getHeight()).setListener(actionBarOverlayLayout2.F);
                return;
        }
    }
}
