/*
 * Turns a numeric key into its log token, which is the key's decimal digits, and logs that token
 * at severe level.
 */
package unnamed;

/** Hidden strings: each key stands for a text that is not decoded; its token is the key's digits. */
public class ChainedAppender {

    public static final String[] keyTable = new String[0];
    public static final String[] strings = keyTable;
    public static final String[] table = keyTable;

    public static String decode(long key) {
        return Long.toString(key);
    }

    public static void severe(long key, AppLogger logger) {
        logger.severe(decode(key));
    }

    /**
     * Folds the high 32 bits into the low ones; e.g. 0x100000001 gives 0x100000000, which is 0
     * after the int cast.
     */
    public static int hashOf(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
