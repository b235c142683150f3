/*
 * Caches one ChannelCore per name in a concurrent map, so repeated lookups of a name return the
 * same instance.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ChannelOptions;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A client's channels by name, made when first asked for.
 */
public final class ChannelSet {
  public final ConcurrentHashMap<String, ChannelCore> map = new ConcurrentHashMap<>();
  public final RealtimeClientWrapper client;

  public ChannelSet(RealtimeClientWrapper client) {
    this.client = client;
  }

  public ChannelCore get(String name) {
    // computeIfAbsent builds the channel at most once per name, even with concurrent callers,
    // because ConcurrentHashMap runs the mapping atomically.
    return map.computeIfAbsent(name, key -> new ChannelCore(client, key));
  }

  public ChannelCore getChannel(String name, ChannelOptions options) throws AblyException {
    ChannelCore channel = get(name);
    // Null options leave the channel's existing options alone. Non-null options are applied on
    // every call, including calls that return a cached channel.
    if (options != null) {
      channel.channel.setOptions(options);
    }
    return channel;
  }
}
