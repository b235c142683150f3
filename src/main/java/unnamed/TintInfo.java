/*
 * kind is fixed at construction. The list and the mode are mutable, and each has a flag that tells
 * TintManager.applyToDrawable whether to use it.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * A background tint: its color list and mode, each with whether it is set.
 */
public final class TintInfo {
    public final int kind;
    public ColorStateList tintList;
    public boolean hasTintList;
    public PorterDuff.Mode tintMode;
    public boolean hasTintMode;

    public TintInfo(int kind) {
        this.kind = kind;
    }
}
