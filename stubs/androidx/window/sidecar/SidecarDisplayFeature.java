// Stand-in for androidx.window's SidecarDisplayFeature, which the device maker supplies and no
// registry serves: a display feature (fold or hinge) and its bounds.
package androidx.window.sidecar;

import android.graphics.Rect;

public final class SidecarDisplayFeature {
    private Rect rect = new Rect();

    public Rect getRect() {
        return rect;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }
}
