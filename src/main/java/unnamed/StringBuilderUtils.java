/*
 * A static helper that lowercases with a fixed locale; the private constructor prevents instances.
 */
package unnamed;

import java.util.Locale;

public final class StringBuilderUtils {
    private StringBuilderUtils() {}

    /** Lower case independent of the device locale; null stays null. */
    public static String toLowerCase(String text) {
        return text == null ? null : text.toLowerCase(Locale.US);
    }
}
