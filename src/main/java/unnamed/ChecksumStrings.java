/*
 * Helpers that chain appends onto a StringBuilder the caller supplies and return the built string.
 * The builder keeps what was appended, so reusing one builder accumulates text across calls.
 */
package unnamed;

import java.util.logging.Level;

/** String building in one call, as the SDK's files use it. */
public class ChecksumStrings {

    /**
     * The four two-string helpers do the same thing: append first, then second, then build the
     * string.
     */
    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String appendAll(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String append(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String concat(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    /** prefix, value, suffix: the caller appends the rest. */
    public static StringBuilder newBuilder(int value, String prefix, String suffix) {
        // e.g. newBuilder(3, "[", "] ") holds "[3] ".
        return new StringBuilder(prefix).append(value).append(suffix);
    }

    public static void report(StringBuilder sb, String message, Exception e, AppLogger logger) {
        // The message is assembled only when SEVERE is loggable; otherwise the builder is left
        // untouched.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            logger.error(sb.append(message).append(e).toString());
        }
    }

    /** The slots of a switch over the given number of constants, none of them set yet. */
    public static Object[] values(int count) {
        // Every slot starts null. A count of 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        return new Object[count];
    }
}
