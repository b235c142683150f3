/*
 * Turns keys into their digit tokens and writes log lines through AppLogger with a tag prefix.
 */
package unnamed;

import java.util.logging.Level;

/** Hidden strings: each key stands for a text that is not decoded; its token is the key's digits. */
public class StringDecoder {

    public static final String[] table = new String[0];

    public static String decode(long key) {
        return Long.toString(key);
    }

    public static String decode(long key, String[] table) {
        return Long.toString(key);
    }

    public static String decodeWith(long key, String[] table) {
        return Long.toString(key);
    }

    public static void logException(long key, StringBuilder sb, Exception e, AppLogger logger) {
        // Nothing is appended to sb unless SEVERE is loggable; otherwise the builder gets the
        // token and then the exception's text.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            logger.error(sb.append(decode(key)).append(e).toString());
        }
    }

    public static void logDecodedError(long key, StringBuilder sb, Exception e, AppLogger logger) {
        logException(key, sb, e, logger);
    }

    public static void info(String tag, String message) {
        // Produces "tag: message"; for example, tag "Net" and message "up" give "Net: up".
        AppLogger.info(tag + ": " + message);
    }

    public static void error(String tag, String message, Exception e) {
        AppLogger.error(tag + ": " + message + " " + e);
    }
}
