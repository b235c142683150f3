/*
 * Stand-in for Flutter's Android embedding (not served by any registry): its log, on Android's.
 */
package io.flutter;

/**
 * Has only e, unlike Flutter's Log, which also has v, d, i and w.
 */
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }
}
