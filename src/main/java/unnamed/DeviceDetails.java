/*
 * Holds a push device's identity and builds the JSON object that registers it: a new random id,
 * the given client id, and tokens that are filled in later.
 */
package unnamed;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * This device as push knows it: its id, client id, and what registration gave it.
 */
public final class DeviceDetails {
  public final String deviceId;
  public final String clientId;
  public String registrationToken;
  public String deviceIdentityToken;

  public DeviceDetails(String clientId) {
    // Each construction draws a new random UUID, so the id lasts only as long as this object is
    // kept.
    this.deviceId = UUID.randomUUID().toString();
    this.clientId = clientId;
  }

  /** The registration the service keeps for this device. */
  public JsonObject toJsonObject() {
    JsonObject recipient = new JsonObject();
    recipient.addProperty("transportType", "fcm");
    // Gson stores a null token as JSON null, so a registration built before the token is set still
    // carries the key.
    recipient.addProperty("registrationToken", registrationToken);
    JsonObject push = new JsonObject();
    push.add("recipient", recipient);
    JsonObject device = new JsonObject();
    device.addProperty("id", deviceId);
    device.addProperty("platform", "android");
    device.addProperty("formFactor", "phone");
    device.addProperty("clientId", clientId);
    device.add("push", push);
    return device;
  }
}
