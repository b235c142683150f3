package unnamed;

/**
 * A service of the Ably plugin that works for Dart while the app is in the background.
 */
public abstract class Service extends android.app.Service {
}
