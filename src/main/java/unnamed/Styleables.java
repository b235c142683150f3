/*
 * Attribute ids in index order: 0 is background, 1 is the tint list and 2 is the tint mode.
 */
package unnamed;

/**
 * The background attributes a view's tint is read from: background, tint list and tint mode.
 */
public final class Styleables {
    public static final int[] ATTRIBUTES = {android.R.attr.background, android.R.attr.backgroundTint, android.R.attr.backgroundTintMode};
}
