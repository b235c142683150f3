/*
 * Wraps the SDK's realtime channel for a name; the channel is fetched once from the client's
 * channel map at construction. detach has two paths: it releases the name from the client's
 * channels when released is set, and otherwise detaches the wrapped channel with the caller's
 * listener. prepareParams checks history query parameters against the channel's current state
 * before a request is made.
 */
package unnamed;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.realtime.ChannelState;
import io.ably.lib.realtime.CompletionListener;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;
import io.ably.lib.types.Param;

/**
 * A realtime channel of a client.
 */
public class ChannelBase extends ChannelHandle {
  public final AblyRealtime realtime;
  public final io.ably.lib.realtime.Channel channel;
  public boolean released;

  public ChannelBase(RealtimeClientWrapper client, String name) {
    super(client, name);
    this.realtime = client;
    this.channel = realtime.channels.get(name);
  }

  /** A released channel detaches and leaves its client. */
  public void detach(CompletionListener listener) throws AblyException {
    // In the released branch the listener is never passed on, so the caller gets no completion
    // callback from this call.
    if (released) {
      realtime.channels.release(channelName);
    } else {
      channel.detach(listener);
    }
  }

  /** Presence history up to the attach point needs the channel attached. */
  public static Param[] prepareParams(ChannelCore channel, Param[] params) throws AblyException {
    // The value is compared case-insensitively, so "TRUE" also counts. Any other value, or no
    // untilAttach key at all, lets the params through unchanged.
    for (Param param : params) {
      if ("untilAttach".equals(param.key) && "true".equalsIgnoreCase(param.value)
          && channel.channel.state != ChannelState.attached) {
        throw AblyException.fromErrorInfo(new ErrorInfo("option untilAttach requires the channel to be attached", 400, 40000));
      }
    }
    return params;
  }
}
