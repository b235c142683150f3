package unnamed;

/**
 * A channel as push sees it: its name and its push side.
 */
public class ChannelHandle {
  public final String channelName;
  public final PushChannel authState;

  public ChannelHandle(RealtimeClientWrapper client, String channelName) {
    this.channelName = channelName;
    this.authState = new PushChannel(client, this);
  }
}
