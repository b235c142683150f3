/*
 * Runs on the calling client's thread and posts the method call to the main looper, where Flutter
 * channels are used. It then blocks on a latch that is handed, with a one-slot holder, to
 * RealtimeAuthResult. A null answer becomes an AblyException. A map is turned into JSON with Gson
 * and read as a token request if it has "mac", or as token details otherwise. Any other answer is
 * returned as it is.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Asks Dart for a token when the client needs one: "authCallback" for REST clients (mode 0),
 * "realtimeAuthCallback" for realtime ones (mode 1), and waits for the answer.
 */
public final class AuthCallbackBridge implements Auth.TokenCallback {
  public final AblyPlugin plugin;
  public final ClientHandle handle;
  public final int mode;

  public AuthCallbackBridge(AblyPlugin plugin, ClientHandle handle, int mode) {
    this.plugin = plugin;
    this.handle = handle;
    this.mode = mode;
  }

  @Override
  public Object getTokenRequest(Auth.TokenParams params) throws AblyException {
    Object[] holder = new Object[1];
    CountDownLatch latch = new CountDownLatch(1);
    Map<String, Object> arguments = new HashMap<>();
    arguments.put("handle", handle.getId());
    arguments.put("message", AblyPlugin.encode(params));
    String method = mode == 0 ? "authCallback" : "realtimeAuthCallback";
    new Handler(Looper.getMainLooper()).post(() ->
        plugin.channel.invokeMethod(method, arguments, new RealtimeAuthResult(holder, latch)));
    try {
      // This wait has no timeout. If it ran on the main thread, it would block the very post that
      // is meant to answer it.
      latch.await();
    } catch (InterruptedException e) {
      throw AblyException.fromThrowable(e);
    }
    Object answer = holder[0];
    if (answer == null) {
      throw AblyException.fromErrorInfo(new ErrorInfo("No token from the Dart side", 401, 40170));
    }
    if (answer instanceof Map) {
      Map map = (Map) answer;
      String json = new Gson().toJson(map);
      return map.containsKey("mac") ? Auth.TokenRequest.fromJson(json) : Auth.TokenDetails.fromJson(json);
    }
    return answer;
  }
}
