/*
 * A lazily created shared instance carries a ResourceManager that reads color lists from
 * resources. applyToDrawable turns a TintInfo into a color filter on a drawable for a given state.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

/**
 * Background tints of views: the tint a resource carries, and a tint applied to a drawable.
 */
public final class TintManager {
    public static TintManager instance;

    public final ResourceManager resourceManager = new ResourceManager();

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TintManager get() {
        if (instance == null) {
            instance = new TintManager();
        }
        return instance;
    }

    /**
     * Tints the drawable with the list's color for the state; without a list its filter is cleared.
     */
    public static void applyToDrawable(Drawable drawable, TintInfo info, int[] state) {
        ColorStateList list = info.hasTintList ? info.tintList : null;
        // The mode is used only when it is flagged and non-null; otherwise SRC_IN applies.
        PorterDuff.Mode mode = info.hasTintMode && info.tintMode != null ? info.tintMode : PorterDuff.Mode.SRC_IN;
        if (list == null) {
            drawable.clearColorFilter();
        } else {
            // The color matching the state, or the list's default when no entry matches, becomes
            // the filter.
            drawable.setColorFilter(new PorterDuffColorFilter(list.getColorForState(state, list.getDefaultColor()), mode));
        }
    }

    public static final class ResourceManager {
        /**
         * The color list of a color resource, null for any other resource.
         */
        public ColorStateList getTintList(Context context, int resId) {
            // The resource's type name decides: a color resource gives its list, and a drawable or
            // any other type gives null.
            return "color".equals(context.getResources().getResourceTypeName(resId)) ? context.getColorStateList(resId) : null;
        }
    }
}
