/*
 * Bridges Dart method calls to native handlers. onAttachedToEngine opens the main and background
 * channels, creates PluginState and registers its push receiver for three broadcast actions. Each
 * Dart call is mapped by name to a numeric id, its arguments are decoded into typed values, and a
 * new AblyMethodHandler runs with that id. The handler answers through a MethodResult that encodes
 * the value and posts the reply to the main thread, and failures reach Dart as an error code, a
 * message and an ErrorInfo map.
 */
package unnamed;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import io.ably.lib.push.PushBase;
import io.ably.lib.rest.Auth;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The Ably plugin: Dart's methods on "io.ably.flutter.plugin", each handed to the AblyMethodHandler
 * of its id, with arguments, answers and native calls to Dart carried as the plugin's codec carries
 * them.
 */
public final class AblyPlugin implements FlutterPlugin {
  /**
   * Reads JSON numbers as Long when they are whole and as Double otherwise, so a 1500 in the JSON
   * reaches Dart as an integer rather than as 1500.0.
   */
  private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
  private static final Map<String, Integer> METHODS = new HashMap<>();

  static {
    // Each name's id is its index in this array, and AblyMethodHandler receives that id, so
    // reordering or inserting names renumbers the handlers. The null slot gives no name id 22 but
    // still counts, so pushReset keeps 23 and pushListSubscriptions keeps 29.
    String[] names = {"getPlatformVersion", "realtimePresenceHistory", "getVersion", "realtimePresenceEnter",
        "realtimePresenceUpdate", "realtimePresenceLeave", "releaseRealtimeChannel", "restTime", "realtimeTime",
        "realtimeAuthAuthorize", "realtimeAuthRequestToken", "createRest", "realtimeAuthCreateTokenRequest",
        "realtimeAuthGetClientId", "resetAblyClients", "restAuthAuthorize", "restAuthRequestToken",
        "restAuthCreateTokenRequest", "restAuthGetClientId", "pushDevice", "pushActivate", "pushDeactivate", null,
        "pushReset", "pushSubscribeDevice", "pushUnsubscribeDevice", "createRealtime", "pushSubscribeClient",
        "pushUnsubscribeClient", "pushListSubscriptions"};
    for (int id = 0; id < names.length; id++) {
      if (names[id] != null) {
        METHODS.put(names[id], id);
      }
    }
  }

  public final ClientRegistry registry = ClientRegistry.INSTANCE;
  public final AuthMethodHandler authHandler = new AuthMethodHandler(this);
  public final Hub hub = new Hub();
  public Context context;
  public MethodChannel channel;
  private MethodChannel background;
  /**
   * Every reply to Dart is posted through this main-looper handler, because Flutter expects
   * channel results on the platform thread; handlers may therefore answer from any thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());

  /** The event streams open to Dart. */
  public static final class Hub {
    public final ClientDataManager store = new ClientDataManager();
  }

  @Override
  public void onAttachedToEngine(FlutterPluginBinding binding) {
    context = binding.getApplicationContext();
    // Subclassed so that every invokeMethod on this channel, whoever calls it, passes its
    // arguments through encode; a PresenceMessage argument, for example, reaches Dart as a map.
    channel = new MethodChannel(binding.getBinaryMessenger(), "io.ably.flutter.plugin") {
      @Override
      public void invokeMethod(String method, Object arguments, Result callback) {
        // Calls to Dart carry their arguments as the codec writes them, as replies do
        super.invokeMethod(method, encode(arguments), callback);
      }
    };
    channel.setMethodCallHandler(this::onMethodCall);
    background = new MethodChannel(binding.getBinaryMessenger(), "io.ably.flutter.plugin.background");
    background.setMethodCallHandler(new BackgroundMethodHandler());
    // PluginState must exist before the next lines, which set its push receiver's target and
    // register that receiver; a later attach replaces the static instance.
    PluginState.instance = new PluginState(context, channel);
    IntentFilter filter = new IntentFilter(ActivationStateMachine.ACTIVATE);
    filter.addAction(ActivationStateMachine.DEACTIVATE);
    filter.addAction("io.ably.broadcast.PUSH_UPDATE_FAILED");
    PluginState.instance.pushReceiver.target = new PushHandler(PluginState.instance);
    LocalBroadcastManager.getInstance(context).registerReceiver(PluginState.instance.pushReceiver, filter);
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
    background.setMethodCallHandler(null);
  }

  private void onMethodCall(MethodCall call, MethodChannel.Result raw) {
    Integer methodId = METHODS.get(call.method);
    // An unknown method name is answered at once, before any argument decoding or handler
    // creation.
    if (methodId == null) {
      raw.notImplemented();
      return;
    }
    MethodResult result = new MethodResult() {
      @Override
      public void success(Object value) {
        main.post(() -> raw.success(encode(value)));
      }

      @Override
      public void error(String code, String message, Object details) {
        main.post(() -> raw.error(code, message, encode(details)));
      }

      @Override
      public void notImplemented() {
        main.post(raw::notImplemented);
      }
    };
    try {
      // A fresh handler is built for each call; decode runs first, so a malformed argument fails
      // before any handler code runs.
      new AblyMethodHandler(this, methodId).onMethodCall(new MethodCall(call.method, decode(call)), result);
    } catch (AblyException e) {
      sendError(result, e);
    } catch (RuntimeException e) {
      // A RuntimeException whose cause is an AblyException is unwrapped, so Dart sees that error's
      // own code; any other exception, such as a ClassCastException from a non-string param key,
      // is wrapped by AblyException.fromThrowable.
      sendError(result, e.getCause() instanceof AblyException ? (AblyException) e.getCause() : AblyException.fromThrowable(e));
    }
  }

  /** The arguments as the codec reads them: client options and presence query params become their types. */
  private static MethodArguments decode(MethodCall call) throws AblyException {
    MethodArguments arguments = MethodArguments.from(call.arguments);
    // Handlers always get a map: values that are not a map, null included, are replaced by an
    // empty one, while the handle is kept.
    if (!(arguments.values instanceof Map)) {
      return new MethodArguments(arguments.handle, new HashMap<>());
    }
    Map<Object, Object> values = new LinkedHashMap<>((Map<?, ?>) arguments.values);
    // Matches createRest and createRealtime, the only listed names with this prefix; options that
    // are not a map are passed on unchanged.
    if (call.method.startsWith("create") && values.get("options") instanceof Map) {
      values.put("options", ClientOptionsArgs.from((Map) values.get("options")));
    }
    if (call.method.equals("realtimePresenceHistory") && values.get("params") instanceof Map) {
      List<Param> params = new ArrayList<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) values.get("params")).entrySet()) {
        // Each param becomes a key and a text value, so {"limit": 10} gives Param("limit", "10"),
        // and a null value gives the string "null".
        params.add(new Param((String) entry.getKey(), String.valueOf(entry.getValue())));
      }
      values.put("params", params.toArray(new Param[0]));
    }
    return new MethodArguments(arguments.handle, values);
  }

  /** A value as the codec writes it for Dart. */
  static Object encode(Object value) {
    // The checks run in order and the first match wins; null and unlisted types fall through to
    // the final return unchanged.
    if (value instanceof ErrorInfo) {
      ErrorInfo error = (ErrorInfo) value;
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("code", error.code);
      map.put("statusCode", error.statusCode);
      map.put("message", error.message);
      map.put("href", error.href);
      return map;
    }
    if (value instanceof Auth.TokenRequest) {
      return GSON.fromJson(((Auth.TokenRequest) value).asJson(), Map.class);
    }
    if (value instanceof Auth.TokenDetails) {
      return GSON.fromJson(((Auth.TokenDetails) value).asJson(), Map.class);
    }
    if (value instanceof Auth.TokenParams) {
      // Gson serializes the object from its own fields rather than through an asJson method, so
      // the map keys are those field names.
      return GSON.fromJson(GSON.toJson(value), Map.class);
    }
    if (value instanceof PresenceMessage) {
      PresenceMessage message = (PresenceMessage) value;
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("id", message.id);
      map.put("action", message.action.name());
      map.put("clientId", message.clientId);
      map.put("connectionId", message.connectionId);
      map.put("data", encode(message.data));
      map.put("timestamp", message.timestamp);
      return map;
    }
    if (value instanceof PushBase.ChannelSubscription) {
      return GSON.fromJson(((PushBase.ChannelSubscription) value).toJsonObject(), Map.class);
    }
    if (value instanceof DeviceDetails) {
      DeviceDetails device = (DeviceDetails) value;
      Map<String, Object> map = GSON.fromJson(device.toJsonObject(), Map.class);
      map.put("deviceIdentityToken", device.deviceIdentityToken);
      return map;
    }
    if (value instanceof ApiPage) {
      List<Object> items = new ArrayList<>();
      for (Object item : ((ApiPage) value).items) {
        items.add(encode(item));
      }
      Map<String, Object> map = new LinkedHashMap<>();
      map.put("items", items);
      map.put("hasNext", ((ApiPage) value).hasNext());
      return map;
    }
    if (value instanceof com.google.gson.JsonElement) {
      return GSON.fromJson((com.google.gson.JsonElement) value, Object.class);
    }
    return value;
  }

  public static void sendError(MethodResult result, AblyException e) {
    // The code is sent as text, so code 123 arrives as "123", and errorInfo passes through
    // result.error, which encodes it into the four-key ErrorInfo map.
    result.error(Integer.toString(e.errorInfo.code), e.getMessage(), e.errorInfo);
  }
}
