/*
 * Key lookups that return the key's decimal digits; both tables are the same empty array.
 */
package unnamed;

import java.util.logging.Level;

/** Hidden strings: the tables hold no text; each key's token is its digits. */
public class StringPool {

    public static final String[] entries = new String[0];
    public static final String[] table = entries;

    public static String get(long key, String[] table) {
        return Long.toString(key);
    }

    public static String load(long key) {
        return Long.toString(key);
    }

    public static String preload(long key) {
        return Long.toString(key);
    }

    public static void logException(long key, StringBuilder sb, Exception e, AppLogger logger) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            // Appends the key as a number, the same digits the lookups give, and then the
            // exception, but only when SEVERE is loggable.
            logger.error(sb.append(key).append(e).toString());
        }
    }
}
