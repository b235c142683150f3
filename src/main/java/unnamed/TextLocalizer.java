/*
 * The locale's own language is not used: the language argument and the locale's country together
 * pick the text.
 */
package unnamed;

import java.util.Locale;

/** A message in the language of a locale's language and country. */
public class TextLocalizer {

    public static String localize(Locale locale, String language, MessageKey key) {
        return key.text(UiMessages.resolveLanguage(language, locale.getCountry()));
    }
}
