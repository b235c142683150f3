/*
 * Wraps platform WindowInsets in an SDK-specific implementation, chosen at construction: level
 * 30+, 29, 28, or the level-21 base. Equality and hashing are delegated to that implementation.
 * DEFAULT is fixed once at class load, as the consumed instance on 30+ and the empty base instance
 * otherwise.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;

import java.util.Objects;

public final class WindowInsetsCompat {

    public static WindowInsetsCompat DEFAULT;

    public final WindowInsetsImpl impl;

    public WindowInsetsCompat(WindowInsets insets) {
        if (Build.VERSION.SDK_INT >= 30) {
            impl = new WindowInsetsImpl30(this, insets);

        } else {
            if (Build.VERSION.SDK_INT >= 29) {
                impl = new WindowInsetsImpl29(this, insets);

            } else {
                if (Build.VERSION.SDK_INT >= 28) {
                    impl = new WindowInsetsImpl28(this, insets);

                } else {
                    impl = new WindowInsetsImpl21(this, insets);
                }
            }
        }
    }

    /**
     * Null insets throw immediately. Root insets and root view are only filled in when the view is
     * non-null and attached at call time; otherwise the wrapper holds just the given insets.
     */
    public static WindowInsetsCompat wrapAttached(final WindowInsets insets, final View attachedView) {
        WindowInsetsCompat wrapped = new WindowInsetsCompat(Objects.requireNonNull(insets));
        if ((attachedView != null) && attachedView.isAttachedToWindow()) {
            // the view is currently attached, we can get the insets for real
            wrapped.impl.setRootInsets(ViewCompatHelper.getRootWindowInsets(attachedView));
            wrapped.impl.setRootView(attachedView.getRootView());
        }
        return wrapped;
    }

    /**
     * Returns the platform object only for implementations that are ConsumedInsetsImpl, and null
     * for any other.
     */
    public WindowInsets unwrap() {
        if (this.impl instanceof ConsumedInsetsImpl) {
            return ((ConsumedInsetsImpl) this.impl).insets;
        }
        return null;
    }

    /**
     * Shrinks each side, stopping at zero. For example (10,20,0,0) minus (15,5,0,0) gives
     * (0,15,0,0). When nothing changes, the same Insets instance is returned rather than a new
     * one.
     */
    public static Insets subtractInsets(final Insets insets, int left, int top, int right, int bottom) {
        int newLeft = Math.max(0, insets.left - left);
        int newTop = Math.max(0, insets.top - top);
        int newRight = Math.max(0, insets.right - right);
        int newBottom = Math.max(0, insets.bottom - bottom);
        return ((newLeft == insets.left) && (newTop == insets.top)
                && (newRight == insets.right) && (newBottom == insets.bottom)) ? insets
                : Insets.of(newLeft, newTop, newRight, newBottom);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowInsetsCompat)) {
            return false;
        }
        final WindowInsetsCompat that = (WindowInsetsCompat) obj;
        return Objects.equals(impl, that.impl);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing the same impl it compares, giving 0 when there is none.
        return (impl == null) ? 0 : impl.hashCode();
    }

    static {
        if (Build.VERSION.SDK_INT >= 30) {
            DEFAULT = WindowInsetsImpl30.CONSUMED;

        } else {
            DEFAULT = WindowInsetsImpl.EMPTY;
        }
    }

    /**
     * Creates an instance backed by the base implementation.
     */
    public WindowInsetsCompat() {
        this.impl = new WindowInsetsImpl(this);
    }

}
