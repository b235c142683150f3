/*
 * Holds a client's push state: the constructor builds an ActivationContext and an
 * ActivationStateMachine, and both keep a reference back to this object and reach the client
 * through it. getStateMachine and getActivationContext hand them out only once the client has an
 * application context. pushRequestHeaders builds the headers that push requests send.
 */
package unnamed;

import android.content.Context;

import io.ably.lib.http.HttpUtils;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Param;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * A client's push side: this device, its activation, and the headers that name it to the service.
 */
public final class AblyPush {
  public final RealtimeClientWrapper client;
  public final ActivationContext activationContext;
  public final ActivationStateMachine stateMachine;

  public AblyPush(RealtimeClientWrapper client) {
    // Assigned first, because the ActivationContext constructor calls reset, which reads
    // push.client.options.clientId.
    this.client = client;
    this.activationContext = new ActivationContext(this);
    this.stateMachine = new ActivationStateMachine(this);
  }

  public Context getContext() throws AblyException {
    if (client.context == null) {
      throw AblyException.fromErrorInfo(new ErrorInfo("Unable to get application context; not set", 400, 40000));
    }
    return client.context;
  }

  public ActivationStateMachine getStateMachine() throws AblyException {
    // Called only for its check; the returned context is not used.
    getContext();
    return stateMachine;
  }

  public ActivationContext getActivationContext() throws AblyException {
    getContext();
    return activationContext;
  }

  public DeviceDetails getLocalDevice() {
    return activationContext.localDevice;
  }

  /** Accept headers, and the device's identity once it is registered. */
  public Param[] pushRequestHeaders(boolean forLocalDevice) {
    Param[] headers = HttpUtils.defaultAcceptHeaders(client.options.useBinaryProtocol);
    String token = getLocalDevice().deviceIdentityToken;
    // With forLocalDevice false, or before registration has stored a token, only the accept
    // headers go out.
    if (forLocalDevice && token != null) {
      headers = Param.push(headers, new Param("X-Ably-DeviceToken",
          Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8))));
    }
    return headers;
  }
}
