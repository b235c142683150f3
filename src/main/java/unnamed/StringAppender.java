/*
 * Appends a key's token, its decimal digits, to part and returns part; for example, key 42 appends
 * "42".
 */
package unnamed;

/**
 * Appends a hidden text, given by its key, to a part of a log line; the text is the key's token.
 */
public final class StringAppender {

    public static StringBuilder appendDecoded(long key, StringBuilder part, StringBuilder line) {
        return part.append(StringDecoder.decode(key, StringTable.entries));
    }
}
