/*
 * Puts the prefix before the value; for example, ("code ", 5) gives "code 5".
 */
package unnamed;

/**
 * Joins a message prefix and a value.
 */
public final class StringFormatter {
    public static String format(int value, String prefix) {
        return prefix + value;
    }
}
