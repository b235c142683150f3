/*
 * Both log forms end in one severe-level AppLogger line, "place exception"; the keyed form uses
 * the key's digits as the place.
 */
package unnamed;

import java.util.logging.Level;

/**
 * Logs a caught exception with the place it was caught at; a keyed place is logged as its token.
 */
public final class ExceptionLogger {

    public static void log(String place, Exception e, AppLogger logger) {
        log(new StringBuilder(), place, e, logger);
    }

    public static void log(StringBuilder text, String place, Exception e, AppLogger logger) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            // Appends to the caller's builder, so any text already in it comes first; nothing is
            // appended when SEVERE is off.
            AppLogger.error(text.append(place).append(' ').append(e).toString());
        }
    }

    public static void logException(long key, StringBuilder text, Exception e) {
        log(text, Long.toString(key), e, AppLogger.INSTANCE);
    }
}
