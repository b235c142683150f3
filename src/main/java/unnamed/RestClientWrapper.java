/*
 * Clears autoConnect before the Ably client is built, so no realtime connection opens on its own.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

/**
 * A client for REST calls only: it never connects.
 */
public final class RestClientWrapper extends RealtimeClientWrapper {
  public RestClientWrapper(ClientOptions options) throws AblyException {
    super(withoutConnection(options));
  }

  /**
   * Changes the caller's options in place; it is a static helper because super must come first.
   */
  private static ClientOptions withoutConnection(ClientOptions options) {
    options.autoConnect = false;
    return options;
  }
}
