/*
 * Decodes a message from the key with StringPool.table and logs it as a warning.
 */
package unnamed;

/**
 * Logs a hidden message by its key.
 */
public final class LogHelper {
    public static void logMessage(long key, AppLogger logger) {
        logger.warn(StringDecoder.decode(key, StringPool.table));
    }
}
