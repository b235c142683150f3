package unnamed;

import io.ably.lib.types.Message;

/**
 * Told of each message on a channel.
 */
public interface MessageListener {
  void onMessage(Message message);
}
