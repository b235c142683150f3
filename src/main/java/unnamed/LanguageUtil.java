/*
 * Any code other than 3, not only 2, gives the device's default language; code 3 gives "en".
 */
package unnamed;

import java.util.Locale;

/**
 * The language code a request asks its receipts in: the device's language (code 2), or English
 * when the alternate language is asked for (code 3).
 */
public final class LanguageUtil {

    public static String getLanguage(int code) {
        return code == 3 ? Locale.ENGLISH.getLanguage() : Locale.getDefault().getLanguage();
    }
}
