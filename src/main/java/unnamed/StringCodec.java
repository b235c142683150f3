/*
 * The token is Long.toString(key), so key 7 gives "7"; text maps a null text to an empty string.
 */
package unnamed;

/**
 * Hidden texts of the transaction flow. Nothing is decoded: each key gives its token, the key's
 * decimal digits.
 */
public final class StringCodec {

    public static String decode(long key, String[] table) {
        return Long.toString(key);
    }

    /** The text as shown: an absent text shows as empty. */
    public static String text(String text) {
        return text == null ? "" : text;
    }
}
