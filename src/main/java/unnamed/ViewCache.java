package unnamed;

import java.util.WeakHashMap;

/**
 * Per-view data kept only while the view lives.
 */
public final class ViewCache {
    public static final WeakHashMap cache = new WeakHashMap();

    private ViewCache() {
    }
}
