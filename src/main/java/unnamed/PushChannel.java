/*
 * Ties a client to one channel for push: getDeviceDetails checks that activation has finished, and
 * buildRequest prepares the subscription POST.
 */
package unnamed;

import com.google.gson.JsonObject;

import io.ably.lib.http.HttpUtils;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.util.ParamsUtils;

/**
 * The push side of a channel: subscribing this device or its client id.
 */
public final class PushChannel {
  public final RealtimeClientWrapper client;
  public final ChannelHandle channel;

  public PushChannel(RealtimeClientWrapper client, ChannelHandle channel) {
    this.client = client;
    this.channel = channel;
  }

  /** The device, once push activation has registered it. */
  public DeviceDetails getDeviceDetails() throws AblyException {
    DeviceDetails device = client.push.getLocalDevice();
    // A device without an identity token has not finished activation, so the call fails with
    // status 400 and code 40000.
    if (device == null || device.deviceIdentityToken == null) {
      throw AblyException.fromErrorInfo(new ErrorInfo("cannot use device before AblyRest.push.activate has finished", 400, 40000));
    }
    return device;
  }

  /** Subscribes what the body names to this channel. */
  public ExecutionRequest buildRequest(JsonObject body) {
    // This writes into the caller's JsonObject, so the body passed in is changed.
    body.addProperty("channel", channel.channelName);
    // Read once here; the lambda encodes the body with this value even if the options change
    // before it runs.
    boolean binary = client.options.useBinaryProtocol;
    return new ExecutionRequest(client.http, (http, callback) -> http.post("/push/channelSubscriptions",
        client.push.pushRequestHeaders(true), ParamsUtils.enrichParams(new io.ably.lib.types.Param[0], client.options),
        HttpUtils.requestBodyFromGson(body, binary), null, true, callback));
  }
}
