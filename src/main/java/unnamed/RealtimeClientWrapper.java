/*
 * Extends AblyRealtime with channel and push objects that the plugin builds from this client.
 */
package unnamed;

import android.content.Context;

import io.ably.lib.realtime.AblyRealtime;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.ClientOptions;

/**
 * An Ably client as the plugin holds it: its channels, its push side and the app's context.
 */
public class RealtimeClientWrapper extends AblyRealtime {
  /**
   * Field initialisers run after super(options) returns, so channels and push are null while
   * AblyRealtime's constructor runs.
   */
  public final ChannelSet channels = new ChannelSet(this);
  public final AblyPush push = new AblyPush(this);
  public Context context;

  public RealtimeClientWrapper(ClientOptions options) throws AblyException {
    super(options);
  }

  public void setContext(Context context) {
    this.context = context.getApplicationContext();
  }
}
