/*
 * Equality and hash depend only on the wrapped WindowInsets; the host is ignored.
 */
package unnamed;

import android.view.WindowInsets;

import java.util.Objects;

/**
 * Insets backed by the platform's WindowInsets; equal when those are.
 */
public class ConsumedInsetsImpl extends WindowInsetsImpl {
    public final WindowInsets insets;

    public ConsumedInsetsImpl(WindowInsetsCompat host, WindowInsets insets) {
        super(host);
        this.insets = insets;
    }

    @Override
    public boolean equals(Object obj) {
        // Objects.equals makes two null insets equal, and because instanceof is used, a subclass
        // instance can compare equal too.
        return obj instanceof ConsumedInsetsImpl && Objects.equals(insets, ((ConsumedInsetsImpl) obj).insets);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(insets);
    }
}
