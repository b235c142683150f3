/*
 * Static helpers that compare a result code and build localized text by appending to a caller's
 * builder.
 */
package unnamed;

import com.sylavex.common.client.model.ExtendedResult;

/**
 * Helpers for extended results and the texts shown with them.
 */
public final class ExtendedResultUtil {

    /** Whether the extended result code is the given result. */
    public static boolean matches(ExtendedResult result, int code) {
        return result.getCode() == code;
    }

    /** Appends the message's text in the language to the builder and returns the whole text. */
    public static String appendText(MessageKey key, Language language, StringBuilder text) {
        // The builder is changed and its whole content returned, so a builder holding "Error: "
        // yields "Error: " followed by the message.
        return text.append(key.text(language)).toString();
    }

    public static String format(MessageKey key, Language language, StringBuilder text) {
        return appendText(key, language, text);
    }
}
