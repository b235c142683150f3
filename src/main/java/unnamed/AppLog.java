package unnamed;

/**
 * The Ably client's log, on Android's.
 */
public final class AppLog {
  private AppLog() {
  }

  public static void error(String tag, String message, Throwable cause) {
    android.util.Log.e(tag, message, cause);
  }
}
