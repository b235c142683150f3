/*
 * Maps authorize, requestToken and createTokenRequest to operations 0, 1 and 2 of one shared run.
 * run finds the client's Auth on the calling thread, then makes the blocking Ably call on a cached
 * thread pool. Token params and auth options are built from the "params" and "options" maps of the
 * call's values. The call's outcome, or its AblyException, goes to the MethodResult.
 */
package unnamed;

import io.ably.lib.rest.AblyBase;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The auth methods of REST (type 2) and realtime (type 1) clients; each runs off the main thread.
 */
public final class AuthMethodHandler {
  public final AblyPlugin plugin;
  private final ExecutorService executor = Executors.newCachedThreadPool();

  public AuthMethodHandler(AblyPlugin plugin) {
    this.plugin = plugin;
  }

  public void authorize(MethodCall call, MethodResult result, int type) {
    run(call, result, type, 0);
  }

  public void requestToken(MethodCall call, MethodResult result, int type) {
    run(call, result, type, 1);
  }

  public void createTokenRequest(MethodCall call, MethodResult result, int type) {
    run(call, result, type, 2);
  }

  /** The auth of the client that the arguments name. */
  public Auth getAuth(MethodArguments arguments, int type) {
    ClientRegistry registry = plugin.registry;
    // Only type 1 picks a realtime client; any other type, not just 2, looks up a REST client.
    AblyBase client = type == 1 ? registry.findRealtimeById(arguments.handle) : registry.findRestById(arguments.handle);
    return client.auth;
  }

  private void run(MethodCall call, MethodResult result, int type, int operation) {
    MethodArguments arguments = (MethodArguments) call.arguments;
    // Values that are not a map count as empty, so params and options both become null.
    Map values = arguments.values instanceof Map ? (Map) arguments.values : new java.util.HashMap();
    // The Auth is looked up before the task is queued, so it belongs to the client registered when
    // the call arrived.
    Auth auth = getAuth(arguments, type);
    executor.execute(() -> {
      try {
        Auth.TokenParams params = tokenParams((Map) values.get("params"));
        Auth.AuthOptions options = authOptions((Map) values.get("options"));
        if (operation == 0) {
          result.success(auth.authorize(params, options));
        } else if (operation == 1) {
          result.success(auth.requestToken(params, options));
        } else {
          result.success(auth.createTokenRequest(params, options));
        }
      } catch (AblyException e) {
        AblyPlugin.sendError(result, e);
      }
    });
  }

  private static Auth.TokenParams tokenParams(Map map) {
    if (map == null) {
      return null;
    }
    Auth.TokenParams params = new Auth.TokenParams();
    params.clientId = (String) map.get("clientId");
    params.capability = (String) map.get("capability");
    // A missing ttl or timestamp becomes 0. Reading them as Number accepts both int and long from
    // the codec.
    params.ttl = map.get("ttl") == null ? 0 : ((Number) map.get("ttl")).longValue();
    params.timestamp = map.get("timestamp") == null ? 0 : ((Number) map.get("timestamp")).longValue();
    return params;
  }

  private static Auth.AuthOptions authOptions(Map map) throws AblyException {
    if (map == null) {
      return null;
    }
    Auth.AuthOptions options = map.get("key") == null ? new Auth.AuthOptions() : new Auth.AuthOptions((String) map.get("key"));
    options.token = (String) map.get("token");
    options.authUrl = (String) map.get("authUrl");
    // Only a real Boolean true sets these flags; missing or other values leave them false.
    options.queryTime = Boolean.TRUE.equals(map.get("queryTime"));
    options.useTokenAuth = Boolean.TRUE.equals(map.get("useTokenAuth"));
    return options;
  }
}
