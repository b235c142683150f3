/*
 * Extends the realtime channel wrapper with its REST client, a presence object and the URL path
 * that its REST requests use.
 */
package unnamed;

import io.ably.lib.http.HttpUtils;
import io.ably.lib.rest.AblyBase;
import io.ably.lib.types.ChannelOptions;

/**
 * A channel with its presence, and the REST path that its history is read from.
 */
public final class ChannelCore extends ChannelBase {
  public final AblyBase rest;
  public final String name;
  public final String basePath;
  public final ChannelOptions options;
  public final RealtimePresence presence;

  public ChannelCore(RealtimeClientWrapper client, String name) {
    super(client, name);
    this.rest = client;
    this.name = name;
    // The name is encoded as a URI component, so a name containing '/' stays a single path
    // segment.
    this.basePath = "/channels/" + HttpUtils.encodeURIComponent(name);
    // options always starts null here; options given later go to the wrapped SDK channel through
    // ChannelSet.getChannel, not to this field.
    this.options = null;
    this.presence = new RealtimePresence(this);
  }
}
