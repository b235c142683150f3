/*
 * Starts empty; the field is public and non-final, so any code may replace the array.
 */
package unnamed;

/**
 * The table of the USB permission messages' hidden strings.
 */
public final class AmountFormatter {
    public static String[] stringTable = new String[0];
}
