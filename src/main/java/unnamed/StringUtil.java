/*
 * Text joining helpers and an error logger that builds its line in the caller's builder.
 */
package unnamed;

/**
 * Joins texts.
 */
public final class StringUtil {
    public static String concat(String first, String second) {
        // String.concat throws when either first or second is null.
        return first.concat(second);
    }

    public static String concat(StringBuilder builder, String first, String second) {
        // Builder appends turn a null into "null" instead of throwing, and the builder is left
        // changed.
        return builder.append(first).append(second).toString();
    }

    /**
     * Logs the text followed by the exception as an error.
     */
    public static void appendAndLog(StringBuilder builder, String text, Exception e, AppLogger logger) {
        logger.error(builder.append(text).append(e).toString());
    }
}
