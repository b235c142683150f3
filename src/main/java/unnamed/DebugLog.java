package unnamed;

import java.util.logging.Level;

/** Logs hidden messages: each key's token (its digits) stands for the text, which is not decoded. */
public class DebugLog {

    public static void write(long key, AppLogger logger) {
        logger.debug(Long.toString(key));
    }

    public static void log(long key, AppLogger logger) {
        logger.debug(Long.toString(key));
    }

    public static void logError(long key, StringBuilder sb, Exception e) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(sb.append(key).append(e).toString());
        }
    }
}
