/*
 * Static wrappers that pass the tag, the message and, for errors, the throwable straight to
 * android.util.Log.
 */
package unnamed;

/**
 * The Ably plugin's log, on Android's.
 */
public final class Log {
  private Log() {
  }

  public static void d(String tag, String message) {
    android.util.Log.d(tag, message);
  }

  public static void i(String tag, String message) {
    android.util.Log.i(tag, message);
  }

  public static void e(String tag, String message, Throwable cause) {
    android.util.Log.e(tag, message, cause);
  }
}
