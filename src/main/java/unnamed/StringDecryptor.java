/*
 * Both lookups return Long.toString(key), and log writes "tag: message" at info level.
 */
package unnamed;

/** Hidden strings: each key stands for a text that is not decoded; its token is the key's digits. */
public class StringDecryptor {

    public static String decrypt(long key, String[] table) {
        return Long.toString(key);
    }

    public static String decode(long key, String[] table) {
        return Long.toString(key);
    }

    public static void log(String tag, String message) {
        AppLogger.info(tag + ": " + message);
    }
}
