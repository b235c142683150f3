/*
 * Pairs a channel name with a push channel that is created at construction and given this handle.
 */
package unnamed;

/**
 * A channel as push sees it: its name and its push side.
 */
public class ChannelHandle {
  public final String channelName;
  public final PushChannel push;

  public ChannelHandle(RealtimeClientWrapper client, String channelName) {
    this.channelName = channelName;
    this.push = new PushChannel(client, this);
  }
}
