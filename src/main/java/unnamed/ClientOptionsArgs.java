/*
 * Builds SDK ClientOptions from the untyped map Dart sends. Each option keeps the SDK default when
 * its key is absent, and a token becomes token details.
 */
package unnamed;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

import java.util.Map;

/**
 * Client options as Dart passes them, and whether Dart answers token requests itself.
 */
public final class ClientOptionsArgs {
  public final ClientOptions options;
  public final boolean hasAuthCallback;

  public ClientOptionsArgs(ClientOptions options, boolean hasAuthCallback) {
    this.options = options;
    this.hasAuthCallback = hasAuthCallback;
  }

  public static ClientOptionsArgs from(Map map) throws AblyException {
    ClientOptions options = new ClientOptions();
    // A key replaces the whole default options object, so this has to run before any field is set,
    // or those settings would be lost.
    if (map.get("key") != null) {
      options = new ClientOptions((String) map.get("key"));
    }
    // clientId has no fallback, so a missing entry sets it to null.
    options.clientId = (String) map.get("clientId");
    // getOrDefault falls back only when the key is absent; a key that is present with a null value
    // yields null rather than the default.
    options.restHost = (String) map.getOrDefault("restHost", options.restHost);
    options.realtimeHost = (String) map.getOrDefault("realtimeHost", options.realtimeHost);
    options.environment = (String) map.getOrDefault("environment", options.environment);
    // Going through Number accepts any numeric boxed type Dart's codec delivers, and intValue
    // narrows it.
    options.port = ((Number) map.getOrDefault("port", options.port)).intValue();
    options.tls = (Boolean) map.getOrDefault("tls", options.tls);
    options.useBinaryProtocol = (Boolean) map.getOrDefault("useBinaryProtocol", options.useBinaryProtocol);
    options.autoConnect = (Boolean) map.getOrDefault("autoConnect", options.autoConnect);
    options.pushFullWait = (Boolean) map.getOrDefault("pushFullWait", options.pushFullWait);
    if (map.get("token") != null) {
      options.tokenDetails = new Auth.TokenDetails((String) map.get("token"));
    }
    // Only an actual Boolean true counts; a missing key, null or the string "true" all give false.
    return new ClientOptionsArgs(options, Boolean.TRUE.equals(map.get("hasAuthCallback")));
  }
}
