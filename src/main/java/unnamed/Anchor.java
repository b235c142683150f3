/*
 * Plain mutable state for one widget in a constraint layout: measuring code reads and writes these
 * public fields directly, and the four EdgeAnchor objects are created once per widget. The size
 * getters report zero for GONE views so that hidden widgets take no space, while the raw width and
 * height keep their last values.
 */
package unnamed;

import android.view.View;

/**
 * A widget of a constraint layout: its view, size, the anchors of its edges, and what the last
 * measure left on it.
 */
public class Anchor {
    public Anchor parent;
    public View view;
    public int visibility;
    public int width;
    public int height;
    public int baseline;
    public EdgeAnchor startAnchor = new EdgeAnchor();
    public EdgeAnchor endAnchor = new EdgeAnchor();
    public EdgeAnchor topAnchor = new EdgeAnchor();
    public EdgeAnchor bottomAnchor = new EdgeAnchor();
    /** How a match-constraints dimension is sized: 0 spread, 1 wrap, 2 percent, 3 ratio. */
    public int horizontalBehavior;
    /**
     * Uses the same encoding as horizontalBehavior.
     */
    public int verticalBehavior;
    public int lastWidthSpec;
    public int lastHeightSpec;
    public int minWidth;
    public int maxWidth;
    public int minHeight;
    public int maxHeight;
    public float dimensionRatio;
    public boolean measured;
    public boolean resolvedHorizontally;
    public boolean resolvedVertically;
    public boolean inVirtualLayout;

    public int getWidth() {
        // width itself is kept, so the size comes back once the view is visible again.
        return visibility == View.GONE ? 0 : width;
    }

    public int getHeight() {
        return visibility == View.GONE ? 0 : height;
    }

    /** True when the horizontal position and size are already resolved. */
    public boolean isDependent() {
        return resolvedHorizontally;
    }

    /** True when the vertical position and size are already resolved. */
    public boolean isHorizontalDependent() {
        return resolvedVertically;
    }

    public boolean isVirtual() {
        return inVirtualLayout;
    }
}
