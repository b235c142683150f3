/*
 * A concurrent map, so loaders on several threads can share it; a null name or typeface is
 * refused.
 */
package unnamed;

import android.graphics.Typeface;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The fonts loaded so far, by name.
 */
public final class FontRegistry {
    public final ConcurrentHashMap<String, Typeface> fonts = new ConcurrentHashMap<>();
}
