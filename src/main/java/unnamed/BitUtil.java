package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;

/** Joins of two parts, a table header's checksum field, and the tagged log calls some plugins make. */
public class BitUtil {

    public static String join(String first, String second) {
        return first + second;
    }

    public static String combine(String first, String second) {
        return first + second;
    }

    /** Appends the table's checksum and the separator. */
    public static void appendChecksum(HeaderParameterFile header, StringBuilder sb, String separator) {
        sb.append(header.getChecksum()).append(separator);
    }

    public static void log(String tag, String message) {
        AppLogger.info(tag + ": " + message);
    }

    public static void debug(String tag, String message) {
        AppLogger.debug(tag + ": " + message);
    }

    public static void logDebug(String tag, String message) {
        AppLogger.debug(tag + ": " + message);
    }

    public static void logVerbose(String tag, String message) {
        AppLogger.verbose(tag + ": " + message);
    }

    public static void warn(String tag, String message) {
        AppLogger.warn(tag + ": " + message);
    }

    public static void logWarning(String tag, String message) {
        AppLogger.warn(tag + ": " + message);
    }

    public static void logError(String tag, String message) {
        AppLogger.error(tag + ": " + message);
    }

    public static void error(String tag, String message, Exception e) {
        AppLogger.error(tag + ": " + message + " " + e);
    }
}
