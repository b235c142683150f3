/*
 * Static helper with a private constructor, so it is never instantiated.
 */
package unnamed;

import java.util.Locale;

public final class MimeTypeUtil {
    private MimeTypeUtil() {}

    /** The MIME type trimmed and in lower case, or null for null. */
    public static String normalize(String mimeType) {
        // Locale.US keeps the lower-casing the same on every device; for example, a Turkish locale
        // would otherwise turn "I" into a dotless i.
        return mimeType == null ? null : mimeType.trim().toLowerCase(Locale.US);
    }
}
