/*
 * Every method opens the same private preferences file named after the package, and reads or
 * writes one string per key.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's values in the application's default shared preferences. */
public class PreferenceStore {

    /**
     * For package a.b the file is a.b_preferences, the name Android uses for default shared
     * preferences.
     */
    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return preferences(context).getString(key, defaultValue);
    }

    /** An editor holding the value; the caller applies it. */
    public static SharedPreferences.Editor putString(Context context, String key, String value) {
        return preferences(context).edit().putString(key, value);
    }

    public static void saveString(Context context, String key, String value) {
        // apply changes the in-memory value at once and writes to disk in the background;
        // saveString and setString behave identically.
        putString(context, key, value).apply();
    }

    public static void setString(Context context, String key, String value) {
        putString(context, key, value).apply();
    }
}
