/*
 * Each instance is bound at construction to one numeric operation id, and onMethodCall dispatches
 * on that id rather than on anything in the incoming call. Most branches read a client handle and
 * named values from the call's MethodArguments, look up a REST or realtime client, channel,
 * presence or push object in the plugin's shared ClientRegistry, and start an operation whose
 * outcome reaches the MethodResult either directly or through a callback wrapper. Client-creating
 * branches allocate an id from the registry's counter, store the new wrapper under it and answer
 * with that id, which later calls supply as arguments.handle. Failures raised as AblyException are
 * answered through AblyPlugin.sendError, and push activation and deactivation park their result in
 * PluginState to be answered later.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import io.ably.lib.http.Http;
import io.ably.lib.http.HttpUtils;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;
import io.ably.lib.types.Param;
import io.ably.lib.types.PresenceMessage;
import io.ably.lib.types.PresenceSerializer;
import io.ably.lib.util.ParamsUtils;
import io.flutter.plugin.common.MethodCall;

import java.util.Map;
import java.util.Set;

// Implements the Ably MethodChannel and routes incoming platform messages
// to appropriate handlers.
public final class AblyMethodHandler implements PlatformMethodHandler {
  /**
   * Selects the single operation this handler performs; it is final, so a given instance always
   * takes the same branch of the switch in onMethodCall.
   */
  public final int methodId;
  /**
   * Gives access to the shared registry, context, auth handler and pending-data store that most
   * branches need; branches 0 and 2 do not touch it.
   */
  public final AblyPlugin plugin;

  public AblyMethodHandler(AblyPlugin plugin, int methodId) {
    this.methodId = methodId;
    this.plugin = plugin;
  }

  /**
   * Builds a realtime client from the "options" argument, registers it under a newly allocated id
   * and answers with that id; if construction throws AblyException, the error is sent back and
   * nothing is answered with success.
   */
  private void createRealtimeClient(MethodCall call, MethodResult result) {
    AblyPlugin plugin = this.plugin;
    MethodArguments arguments = (MethodArguments) call.arguments;
    ClientOptionsArgs clientOptions = (ClientOptionsArgs) ((Map) arguments.values).get("options");
    try {
      ClientRegistry registry = plugin.registry;
      ClientHandle handle;
      // The counter is advanced under the registry's lock, the same lock branch 14 holds while
      // closing clients and clearing the maps.
      synchronized (registry) {
        handle = new ClientHandle(registry, registry.idCounter.getAndIncrement());
      }
      // The handle must exist before this point because the auth callback bridge is given it;
      // realtime clients pass 1 here, while the REST branch 11 passes 0.
      if (clientOptions.hasAuthCallback) {
        clientOptions.options.authCallback = new AuthCallbackBridge(plugin, handle, 1);
      }
      ClientOptions options = clientOptions.options;
      Context context = plugin.context;
      long id;
      // The wrapper is built and stored in realtimeClients before the id is answered, so any later
      // call carrying that id can find the client.
      synchronized (handle) {
        id = handle.getId();
        RealtimeClientWrapper client = new RealtimeClientWrapper(options);
        client.setContext(context);
        registry.realtimeClients.put(id, client);
      }
      result.success(id);
    } catch (AblyException cause) {
      AblyPlugin.sendError(result, cause);
    }
  }

  @Override
  public void onMethodCall(MethodCall call, MethodResult result) {
    // Values 0 to 28 have their own branches; any other id, including negative ones, falls to the
    // default branch.
    switch (methodId) {
      case 0: {
        // Answers with the platform release, for example "Android 13" when Build.VERSION.RELEASE
        // is "13".
        result.success("Android " + Build.VERSION.RELEASE);
      }
      break;

      // Fetches presence history for a channel of the realtime client named by the handle,
      // building the request path from the channel's base path plus "/presence/history" and
      // decoding the body with the channel's presence response handler.
      case 1: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        Param[] params = (Param[]) ((Map) arguments.values).get("params");
        // A missing "params" value becomes an empty array so prepareParams always receives a
        // non-null array.
        if (params == null) {
          params = new Param[0];
        }
        long handle = arguments.handle;
        RealtimePresence presence = plugin.registry.findRealtimeById(handle).channels.get(channelName).presence;
        ResultCallback callback = new ResultCallback(plugin, null, result);

        ChannelCore channel = presence.channel;

        Param[] bodyParams;
        AblyRequest request;
        try {
          // If preparing the params throws, a FailedRequest carrying the error gets the same
          // callback, so the caller hears about the failure through the same listener as a normal
          // response.
          bodyParams = ChannelBase.prepareParams(channel, params);
        } catch (AblyException ablyErr) {
          request = new FailedRequest(ablyErr);
          request.addListener(callback);
          return;
        }

        // Build the request
        io.ably.lib.rest.AblyBase rest = channel.rest;
        String historyPath = ChecksumStrings.append(new StringBuilder(), channel.basePath, "/presence/history");

        ApiRequest apiRequest = new ApiRequest(
            rest.http,
            historyPath,
            HttpUtils.defaultAcceptHeaders(rest.options.useBinaryProtocol),
            bodyParams,
            PresenceSerializer.getPresenceResponseHandler(channel.options)::handleResponseBody
        );

        // Attaching the ResultCallback to the observable request is what eventually answers the
        // result with the decoded page or the error.
        request = apiRequest.createObservable();
        request.addListener(callback);
      }
      break;

      case 2: {
        String[] agents = AblyDefaults.agents;
        // Answers with the fixed agent string; the agents array read above does not affect the
        // reply.
        result.success("ably-java/1.2.40");
      }
      break;

      // Enters presence on the named channel on behalf of the given clientId with the given data;
      // PresenceCallback answers the result when the operation finishes, while an AblyException
      // thrown synchronously is answered here as an error.
      case 3: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        Map clientData = (Map) arguments.values;
        String clientId = (String) clientData.get("clientId");
        Object presenceData = clientData.get("data");
        long handle = arguments.handle;
        RealtimePresence presence = plugin.registry.findRealtimeById(handle).channels.get(channelName).presence;
        try {
          presence.enterClient(clientId, presenceData, new PresenceCallback(plugin, result));
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 4: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        Map clientData = (Map) arguments.values;
        String clientId = (String) clientData.get("clientId");
        Object presenceData = clientData.get("data");
        long handle = arguments.handle;
        RealtimePresence presence = plugin.registry.findRealtimeById(handle).channels.get(channelName).presence;
        try {
          // With a clientId the update is made on behalf of that client; with none, an update
          // message with a null client id and the given data is sent through updatePresence after
          // logging the channel name.
          if (clientId != null) {
            presence.updateClient(clientId, presenceData, new PresenceCallback(plugin, result));
          } else {
            PresenceCallback callback = new PresenceCallback(plugin, result);
            Log.d(RealtimePresence.TAG, "update(); channel = " + presence.channel.name);
            presence.updatePresence(new PresenceMessage(PresenceMessage.Action.update, null, presenceData), callback);
            return;
          }
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 5: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        Map clientData = (Map) arguments.values;
        String clientId = (String) clientData.get("clientId");
        Object presenceData = clientData.get("data");
        long handle = arguments.handle;
        RealtimePresence presence = plugin.registry.findRealtimeById(handle).channels.get(channelName).presence;
        try {
          // Same split as the update branch: a given clientId goes through leaveClient, otherwise
          // a leave message with a null client id is sent through updatePresence.
          if (clientId != null) {
            presence.leaveClient(clientId, presenceData, new PresenceCallback(plugin, result));
          } else {
            PresenceCallback callback = new PresenceCallback(plugin, result);
            Log.d(RealtimePresence.TAG, "leave(); channel = " + presence.channel.name);
            presence.updatePresence(new PresenceMessage(PresenceMessage.Action.leave, null, presenceData), callback);
            return;
          }
          return;
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 6: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        // Removing the channel from the map first means later lookups by this name no longer
        // return the released instance.
        ChannelBase channel = plugin.registry.findRealtimeById(arguments.handle).channels.map.remove(channelName);
        // An unknown channel name is not an error; the branch still answers success with null.
        if (channel != null) {
          // The released flag is set under the channel's own lock before detaching it.
          synchronized (channel) {
            channel.released = true;
          }

          try {
            channel.detach(null);
          } catch (AblyException cause) {
            // A detach failure is only logged, so releasing a channel always answers success with
            // null to the caller.
            Log.e("", "Unexpected exception detaching channel; channelName = " +
                channelName, cause);
          }
        }
        result.success(null);
      }
      break;

      case 7: {
        AblyPlugin plugin = this.plugin;
        long handle = ((MethodArguments) call.arguments).handle;
        // Requests server time through the REST client for the handle; ResultAdapter forwards the
        // time or the error to the result.
        io.ably.lib.rest.AblyBase client = plugin.registry.findRestById(handle);
        ResultAdapter callback = new ResultAdapter(result);
        client.timeAsync(callback);
      }
      break;

      case 8: {
        AblyPlugin plugin = this.plugin;
        long handle = ((MethodArguments) call.arguments).handle;
        // Same time request as branch 7, but through the realtime client registered under the
        // handle.
        io.ably.lib.rest.AblyBase client = plugin.registry.findRealtimeById(handle);
        ResultAdapter callback = new ResultAdapter(result);
        client.timeAsync(callback);
      }
      break;

      case 9: {
        // Branches 9, 10, 12 and 13 call the auth handler with selector 1, while 15 to 18 call the
        // same four auth handler methods with selector 2.
        plugin.authHandler.authorize(call, result, 1);
      }
      break;

      case 10: {
        plugin.authHandler.requestToken(call, result, 1);
      }
      break;

      // Creates a REST client the same way createRealtimeClient does, except that the auth
      // callback bridge gets 0 and the wrapper is stored in restClients instead of
      // realtimeClients.
      case 11: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        ClientOptionsArgs clientOptions = (ClientOptionsArgs) ((Map) arguments.values).get("options");
        try {
          ClientRegistry registry = plugin.registry;
          ClientHandle handle;
          synchronized (registry) {
            long nextId = registry.idCounter.getAndIncrement();
            handle = new ClientHandle(registry, nextId);
          }
          if (clientOptions.hasAuthCallback) {
            clientOptions.options.authCallback = new AuthCallbackBridge(plugin, handle, 0);
          }
          ClientOptions options = clientOptions.options;
          Context context = plugin.context;
          long id;
          synchronized (handle) {
            id = handle.getId();
            RealtimeClientWrapper client = new RestClientWrapper(options);
            client.setContext(context);
            registry.restClients.put(id, client);
          }
          result.success(id);
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 12: {
        plugin.authHandler.createTokenRequest(call, result, 1);
      }
      break;

      case 13: {
        // Answers with the clientId of the auth object the auth handler returns for these
        // arguments.
        result.success(plugin.authHandler.getAuth((MethodArguments) call.arguments, 1).clientId);
      }
      break;

      // Resets the plugin: each entry pending in the hub's store is completed with null, then
      // under the registry lock every REST and realtime client is closed and the REST, realtime
      // and channel maps are emptied before answering null.
      case 14: {
        AblyPlugin plugin = this.plugin;
        ClientDataManager store = plugin.hub.store;
        for (Map.Entry entry : (Set<Map.Entry>) store.cache.backing.entries.entrySet()) {
          Long key = (Long) entry.getKey();
          store.complete(key, store.arguments.get(key), null);
        }

        ClientRegistry registry = plugin.registry;
        synchronized (registry) {
          for (int i = 0; i < registry.restClients.size(); i++) {
            long handle = registry.restClients.keyAt(i);
            RestClientWrapper client = (RestClientWrapper) registry.restClients.get(handle);
            try {
              client.close();
            } catch (Throwable cause) {
              cause.printStackTrace();
            }
          }
          for (int i = 0; i < registry.realtimeClients.size(); i++) {
            ((RealtimeClientWrapper) registry.realtimeClients.valueAt(i)).close();
          }
          // The maps are cleared only after both close loops, because the loops read clients from
          // them by index.
          registry.restClients.clear();
          registry.realtimeClients.clear();
          registry.channelMap.clear();
        }
        result.success(null);
      }
      break;

      case 15: {
        plugin.authHandler.authorize(call, result, 2);
      }
      break;

      case 16: {
        plugin.authHandler.requestToken(call, result, 2);
      }
      break;

      case 17: {
        plugin.authHandler.createTokenRequest(call, result, 2);
      }
      break;

      case 18: {
        result.success(plugin.authHandler.getAuth((MethodArguments) call.arguments, 2).clientId);
      }
      break;

      case 19: {
        AblyPlugin plugin = this.plugin;
        long handle = ((MethodArguments) call.arguments).handle;
        // Answers with the local device of the push object registered for the handle.
        result.success(plugin.registry.getPush(handle).getLocalDevice());
      }
      break;

      case 20: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        try {
          // The result is answered once the activation completes
          PluginState.instance.resultForActivate = result;
          // The result is stored before any lookup, so it is already in PluginState when the state
          // machine handles the event.
          AblyPush push = plugin.registry.getPush(arguments.handle);
          Log.d("", "activate(): useCustomRegistrar=false");
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(push.getContext());
          ActivationStateMachine stateMachine = push.getStateMachine();
          // The registration-handler preference is written as false before the ActivateEvent is
          // handled, matching the logged useCustomRegistrar=false.
          preferences.edit().putBoolean("ABLY_PUSH_REGISTRATION_HANDLER", false).apply();
          stateMachine.handleEvent(new ActivateEvent());
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 21: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        try {
          // The result is answered once the deactivation completes
          PluginState.instance.resultForDeactivate = result;
          // Mirrors activation: the result is parked, the same preference is written as false, and
          // a DeactivateEvent is sent instead.
          AblyPush push = plugin.registry.getPush(arguments.handle);
          Log.d("", "deactivate(): useCustomRegistrar=false");
          SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(push.getContext());
          ActivationStateMachine stateMachine = push.getStateMachine();
          preferences.edit().putBoolean("ABLY_PUSH_REGISTRATION_HANDLER", false).apply();
          stateMachine.handleEvent(new DeactivateEvent());
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      case 22: {
        AblyPlugin plugin = this.plugin;
        long handle = ((MethodArguments) call.arguments).handle;
        // Resets the push activation context and answers null; branch 23 does the same through
        // getActivationContext, which can throw AblyException that is then answered as an error.
        plugin.registry.getPush(handle).activationContext.reset();
        result.success(null);
      }
      break;

      case 23: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        try {
          plugin.registry.getPush(arguments.handle).getActivationContext().reset();
          result.success(null);
        } catch (AblyException cause) {
          AblyPlugin.sendError(result, cause);
        }
      }
      break;

      // Sends a push channel request whose JSON body holds this device's deviceId; if reading
      // device details throws, a FailedRequest is wrapped so the callback still receives the error
      // through the same onComplete path.
      case 24: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        long handle = arguments.handle;
        PushChannel pushChannel = plugin.registry.getPushChannel(channelName, handle);
        PresenceCallback callback = new PresenceCallback(plugin, result);

        ExecutionRequest request;
        try {
          DeviceDetails deviceDetails = pushChannel.getDeviceDetails();

          JsonObject jsonObject = new JsonObject();
          jsonObject.addProperty("deviceId", deviceDetails.deviceId);
          request = pushChannel.buildRequest(jsonObject);
        } catch (AblyException cause) {
          Http executor = pushChannel.client.http;
          FailedRequest failedRequest = new FailedRequest(cause);
          request = new ExecutionRequest(executor, failedRequest);
        }

        request.onComplete(new ListenerCallback(callback));
      }

      break;

      case 25: {
        // Holds exactly two query params, channel name first and device id second, before they are
        // enriched with the client options.
        Param[] params = new Param[2];
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        long handle = arguments.handle;
        PushChannel pushChannel = plugin.registry.getPushChannel(channelName, handle);
        PresenceCallback callback = new PresenceCallback(plugin, result);

        io.ably.lib.rest.AblyBase rest = pushChannel.client;
        ExecutionRequest request;
        try {
          DeviceDetails deviceDetails = pushChannel.getDeviceDetails();

          String channel = pushChannel.channel.channelName;
          params[0] = new Param("channel", channel);
          String deviceId = deviceDetails.deviceId;
          params[1] = new Param("deviceId", deviceId);

          Param[] requestParams = ParamsUtils.enrichParams(params, rest.options);

          // The enriched params are sent as an UnsubscribeRequest, and any AblyException from
          // reading device details or enriching params takes the FailedRequest path below.
          UnsubscribeRequest channelRequest = new UnsubscribeRequest(pushChannel, requestParams);
          Http executor = rest.http;
          request = new ExecutionRequest(executor, channelRequest);
        } catch (AblyException cause) {
          Http executor = rest.http;
          FailedRequest failedRequest = new FailedRequest(cause);
          request = new ExecutionRequest(executor, failedRequest);
        }

        request.onComplete(new ListenerCallback(callback));
      }

      break;

      case 26: {
        // Creates a realtime client through the shared helper used for id allocation and
        // registration.
        this.createRealtimeClient(call, result);
      }
      break;

      // Like branch 24, but the JSON body holds the device's clientId instead of its deviceId.
      case 27: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        long handle = arguments.handle;
        PushChannel pushChannel = plugin.registry.getPushChannel(channelName, handle);
        PresenceCallback callback = new PresenceCallback(plugin, result);

        JsonObject jsonParams = new JsonObject();
        ExecutionRequest request;
        try {
          String subscriberClientId = pushChannel.getDeviceDetails().clientId;
          // A null clientId is turned into an AblyException so it follows the same FailedRequest
          // path as any other failure.
          if (subscriberClientId == null) {
            throw AblyException.fromThrowable(new Exception("cannot subscribe with null client ID"));
          }

          jsonParams.addProperty("clientId", subscriberClientId);
          request = pushChannel.buildRequest(jsonParams);
        } catch (AblyException cause) {
          Http executor = pushChannel.client.http;
          FailedRequest failedRequest = new FailedRequest(cause);
          request = new ExecutionRequest(executor, failedRequest);
        }

        request.onComplete(new ListenerCallback(callback));
      }

      break;

      // Like branch 25, but the two params are channel and clientId; a null clientId is raised as
      // an AblyException and reported through the FailedRequest path.
      case 28: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        long handle = arguments.handle;
        PushChannel pushChannel = plugin.registry.getPushChannel(channelName, handle);
        PresenceCallback callback = new PresenceCallback(plugin, result);

        io.ably.lib.rest.AblyBase rest = pushChannel.client;
        ExecutionRequest request;
        try {
          String channel = pushChannel.channel.channelName;
          Param commandParam = new Param("channel", channel);

          String subscriberClientId = pushChannel.getDeviceDetails().clientId;
          if (subscriberClientId == null) {
            throw AblyException.fromThrowable(new Exception("cannot subscribe with null client ID"));
          }

          Param[] params = ParamsUtils.enrichParams(
              new Param[] {commandParam, new Param("clientId", subscriberClientId)}, rest.options);

          UnsubscribeRequest channelRequest = new UnsubscribeRequest(pushChannel, params);
          Http executor = rest.http;
          request = new ExecutionRequest(executor, channelRequest);
        } catch (AblyException cause) {
          Http executor = rest.http;
          FailedRequest failedRequest = new FailedRequest(cause);
          request = new ExecutionRequest(executor, failedRequest);
        }

        request.onComplete(new ListenerCallback(callback));
      }

      break;

      // Lists push channel subscriptions for the channel: the optional "params" map becomes a
      // Param array, concatFilters is set to "true", and the response to
      // "/push/channelSubscriptions" is decoded by channelSubscriptionsHandler and passed to the
      // ResultCallback.
      default: {
        AblyPlugin plugin = this.plugin;
        MethodArguments arguments = (MethodArguments) call.arguments;
        String channelName = (String) ((Map) arguments.values).get("channelName");
        Map map = (Map) ((Map) arguments.values).get("params");
        long handle = arguments.handle;
        PushChannel pushChannel = plugin.registry.getPushChannel(channelName, handle);
        Param[] params;
        if (map == null) {
          params = new Param[0];
        } else {
          // Each map entry becomes one Param in the map's iteration order, for example a map
          // holding "deviceId" and "clientId" yields a two-element array; a missing map yields an
          // empty array.
          params = new Param[map.size()];
          int i = 0;
          for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            params[i] = new Param(key, value);
            i++;
          }
        }
        ResultCallback callback = new ResultCallback(plugin, null, result);
        Param[] requestParams = Param.set(params, "concatFilters", "true");
        RealtimeClientWrapper rest = pushChannel.client;
        new ApiRequest(rest.http, "/push/channelSubscriptions", rest.push.pushRequestHeaders(true), requestParams,
            PushSerializers.channelSubscriptionsHandler).createObservable().addListener(callback);
      }
    }
  }
}
