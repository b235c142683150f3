/*
 * Sends SDK messages to a java.util.logging Logger at INFO, SEVERE, WARNING, FINE or FINEST, and
 * copies each one into a shared text buffer as one "LEVEL message" line. Nothing is logged or
 * buffered until the static logger is set. init and setup raise the logger to Level.ALL only when
 * verbose is also set. flush empties the buffer and its mark unless pending holds them. The many
 * named entry points all pass through write.
 */
package unnamed;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's logger: writes to the application's {@link Logger} and keeps the messages in a trace
 * buffer that NepsaSession sends with the next XPDE request.
 */
public class AppLogger {

    /**
     * Both names refer to the same object, and all state is static, so the instance carries none
     * of its own.
     */
    public static final AppLogger instance = new AppLogger();
    public static final AppLogger INSTANCE = instance;

    public static Logger logger;
    public static boolean verbose;

    /** Traces not yet sent to the server; NepsaSession removes what it sent up to markedPosition. */
    public static final StringBuilder buffer = new StringBuilder();
    /**
     * A length within buffer, and flush resets it to zero along with the buffer.
     */
    public static int markedPosition;
    /** Set when the server asked to keep the traces for the next request. */
    public static boolean pending;

    public static void init() {
        if (logger != null && verbose) {
            logger.setLevel(Level.ALL);
        }
    }

    public static void setup() {
        init();
    }

    /** Drops the traces unless the server asked to keep them. */
    public static void flush() {
        synchronized (buffer) {
            if (!pending) {
                buffer.setLength(0);
                markedPosition = 0;
            }
        }
    }

    public static boolean isLoggable(Level level) {
        Logger l = logger;
        return l != null && l.isLoggable(level);
    }

    public static boolean isEnabled(Level level) {
        return isLoggable(level);
    }

    /**
     * The logger is read once into l, so a concurrent change cannot null it between the check and
     * the call. The Logger filters by level, but the buffer takes every message whatever its
     * level. The append is made under the buffer's lock so that lines from different threads don't
     * interleave. For example, error("x") adds "SEVERE x\n".
     */
    static void write(Level level, String message) {
        Logger l = logger;
        if (l == null) {
            return;
        }
        l.log(level, message);
        synchronized (buffer) {
            buffer.append(level.getName()).append(' ').append(message).append('\n');
        }
    }

    public static void info(String message) {
        write(Level.INFO, message);
    }

    public static void log(String message) {
        write(Level.INFO, message);
    }

    public static void error(String message) {
        write(Level.SEVERE, message);
    }

    public static void severe(String message) {
        write(Level.SEVERE, message);
    }

    public static void logError(String message) {
        write(Level.SEVERE, message);
    }

    public static void warn(String message) {
        write(Level.WARNING, message);
    }

    public static void warning(String message) {
        write(Level.WARNING, message);
    }

    public static void logWarning(String message) {
        write(Level.WARNING, message);
    }

    public static void debug(String message) {
        write(Level.FINE, message);
    }

    public static void fine(String message) {
        write(Level.FINE, message);
    }

    public static void verbose(String message) {
        write(Level.FINEST, message);
    }
}
