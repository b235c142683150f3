/*
 * A static handler that decodes a response body, read as UTF-8 JSON, into an array of channel
 * subscriptions.
 */
package unnamed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.ably.lib.push.PushBase;
import io.ably.lib.types.AblyException;

import java.nio.charset.StandardCharsets;

/**
 * Reads push subscriptions from a response body.
 */
public final class PushSerializers {
  /**
   * An empty JSON array gives an empty result; malformed JSON, a body that is not an array, or an
   * element that is not an object throws a RuntimeException, which is rethrown as AblyException.
   */
  public static final ResponseBodyHandler channelSubscriptionsHandler = (contentType, body) -> {
    try {
      JsonArray array = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
      PushBase.ChannelSubscription[] subscriptions = new PushBase.ChannelSubscription[array.size()];
      int i = 0;
      for (JsonElement element : array) {
        subscriptions[i++] = PushBase.ChannelSubscription.fromJsonObject(element.getAsJsonObject());
      }
      return subscriptions;
    } catch (RuntimeException e) {
      throw AblyException.fromThrowable(e);
    }
  };

  private PushSerializers() {
  }
}
