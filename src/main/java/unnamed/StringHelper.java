/*
 * Appends value and then end to the caller's builder, which is changed, and returns the whole
 * text.
 */
package unnamed;

/**
 * Finishes a generated toString.
 */
public final class StringHelper {

    private StringHelper() {
    }

    public static String appendAndBuild(StringBuilder builder, String value, String end) {
        return builder.append(value).append(end).toString();
    }
}
