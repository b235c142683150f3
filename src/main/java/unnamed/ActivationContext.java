/*
 * Keeps the DeviceDetails that push activation registers and carries out the registration.
 * setRegistrationToken posts the device to the service synchronously, stores the returned device
 * identity token and reports the outcome through the state machine's finish with the ACTIVATE
 * action. reset replaces the device with a fresh one for the client's clientId; deactivation calls
 * it to forget the registration.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.ably.lib.http.HttpUtils;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.RegistrationToken;

import java.nio.charset.StandardCharsets;

/**
 * The device that push registers, and its registration with the service.
 */
public final class ActivationContext implements TokenHandler {
  public final AblyPush push;
  public DeviceDetails localDevice;

  public ActivationContext(AblyPush push) {
    this.push = push;
    reset();
  }

  /** Forgets the device and its registration. */
  public void reset() {
    localDevice = new DeviceDetails(push.client.options.clientId);
  }

  /** Registers the device with its new token; the activation then ends one way or the other. */
  @Override
  public void setRegistrationToken(RegistrationToken.Type type, String token) {
    // The device is captured once, so the identity token lands on this object even if reset swaps
    // localDevice during the request.
    DeviceDetails device = localDevice;
    // Stored before the request, so the token stays on the device even when registration fails.
    device.registrationToken = token;
    RealtimeClientWrapper client = push.client;
    try {
      // Headers are built with forLocalDevice false, so no X-Ably-DeviceToken is sent; sync blocks
      // this thread until the response or error arrives.
      JsonObject registered = client.http.request((io.ably.lib.http.Http.Execute<JsonObject>) (http, callback) ->
          http.post("/push/deviceRegistrations", push.pushRequestHeaders(false), null,
              HttpUtils.requestBodyFromGson(device.toJsonObject(), client.options.useBinaryProtocol),
              (response, error) -> {
                if (error != null) {
                  throw AblyException.fromErrorInfo(error);
                }
                return JsonParser.parseString(new String(response.body, StandardCharsets.UTF_8)).getAsJsonObject();
              }, true, callback)).sync();
      device.deviceIdentityToken = registered.getAsJsonObject("deviceIdentityToken").get("token").getAsString();
      push.stateMachine.finish(ActivationStateMachine.ACTIVATE, null);
    } catch (AblyException e) {
      push.stateMachine.finish(ActivationStateMachine.ACTIVATE, e.errorInfo);
    } catch (RuntimeException e) {
      push.stateMachine.finish(ActivationStateMachine.ACTIVATE, ErrorInfo.fromThrowable(e));
    }
  }
}
