/*
 * Static helpers for data checks and logging under one fixed tag; the private constructor blocks
 * instances.
 */
package unnamed;

import android.util.Log;

public final class PlatformHelper {
    private static final String TAG = "PlatformHelper";

    private PlatformHelper() {}

    /** Throws MalformedDataException with the message when the container data breaks a rule. */
    public static void checkInput(String message, boolean expression) throws MalformedDataException {
        // A true expression returns without doing anything.
        if (!expression) {
            throw new MalformedDataException(message);
        }
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /** Logs, at debug level, the place it is called from. */
    public static void d() {
        // Index 0 is this method's own frame, so index 1 is the caller, logged as class, method,
        // file and line.
        Log.d(TAG, String.valueOf(new Throwable().getStackTrace()[1]));
    }
}
