/*
 * Touch delegate that forwards gestures which start inside hitRect to delegateView, moving their
 * coordinates into the delegate's space. A down inside hitRect sets pressed. Later moves, ups and
 * cancels are forwarded only while pressed is set. slopRect, which is hitRect grown by the touch
 * slop, decides whether a finger that drifted off still counts as near.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;

public final class SlopTouchDelegate extends TouchDelegate {
    public boolean pressed;
    public final int slop;
    public final Rect hitRect;
    public final View delegateView;
    public final Rect delegateRect;
    public final Rect slopRect;

    public SlopTouchDelegate(Rect bounds, Rect delegateBounds, View view) {
        super(bounds, view);
        this.delegateView = view;
        this.hitRect = new Rect();
        this.slopRect = new Rect();
        this.delegateRect = new Rect();
        this.slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        this.hitRect.set(bounds);
        this.slopRect.set(bounds);
        int inset = -this.slop;
        // A negative inset grows the rect: with a slop of 8, bounds (10,10,50,50) become
        // (2,2,58,58).
        this.slopRect.inset(inset, inset);
        this.delegateRect.set(delegateBounds);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean handled = false;
        boolean sendToDelegate = true;
        boolean withinSlop = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.hitRect.contains(x, y)) {
                    this.pressed = true;
                } else {
                    // A down outside hitRect is dropped and leaves pressed unchanged.
                    sendToDelegate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToDelegate = this.pressed;
                if (sendToDelegate && !slopRect.contains(x, y)) {
                    // Leaving slopRect stops the event from being pinned to the center, so it
                    // keeps its real offset from the delegate.
                    withinSlop = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToDelegate = this.pressed;
                // A cancel is forwarded only for an active press, then the press is cleared.
                this.pressed = false;
                break;
            default:
                // Any other action is not forwarded.
                sendToDelegate = false;
        }
        if (sendToDelegate) {
            Rect delegateRect = this.delegateRect;
            View delegateView = this.delegateView;
            // Inside the slop but outside delegateRect, the event is moved to the delegate's
            // center so it still lands inside the view; a 100x40 view gets (50, 20).
            if (withinSlop && !delegateRect.contains(x, y)) {
                event.setLocation((float) (delegateView.getWidth() / 2), (float) (delegateView.getHeight() / 2));
            } else {
                // Otherwise the point is shifted by delegateRect's origin: a touch at (120, 60)
                // with delegateRect starting at (100, 50) arrives as (10, 10).
                event.setLocation((float) (x - delegateRect.left), (float) (y - delegateRect.top));
            }

            handled = delegateView.dispatchTouchEvent(event);
        }

        return handled;
    }
}
