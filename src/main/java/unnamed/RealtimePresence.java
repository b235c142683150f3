/*
 * Each method forwards straight to the presence object of the Ably channel and passes a
 * PresenceCallback that answers Dart when the operation completes; any AblyException the library
 * throws reaches the caller.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.PresenceMessage;

/**
 * Presence on a realtime channel: entering, updating and leaving for a client id.
 */
public final class RealtimePresence {
  /**
   * The tag is the Ably library's Presence class name, not this class's name.
   */
  public static final String TAG = io.ably.lib.realtime.Presence.class.getName();
  public final ChannelCore channel;

  public RealtimePresence(ChannelCore channel) {
    this.channel = channel;
  }

  public void enterClient(String clientId, Object data, PresenceCallback listener) throws AblyException {
    channel.channel.presence.enterClient(clientId, data, listener);
  }

  public void updateClient(String clientId, Object data, PresenceCallback listener) throws AblyException {
    channel.channel.presence.updateClient(clientId, data, listener);
  }

  public void leaveClient(String clientId, Object data, PresenceCallback listener) throws AblyException {
    channel.channel.presence.leaveClient(clientId, data, listener);
  }

  public void updatePresence(PresenceMessage message, PresenceCallback listener) throws AblyException {
    channel.channel.presence.updatePresence(message, listener);
  }
}
