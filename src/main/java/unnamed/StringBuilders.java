/*
 * Wraps new StringBuilder(text), so a null text throws.
 */
package unnamed;

/**
 * Starts a StringBuilder holding the given text.
 */
public final class StringBuilders {

    public static StringBuilder of(String text) {
        return new StringBuilder(text);
    }
}
