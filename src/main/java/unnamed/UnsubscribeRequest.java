/*
 * execute issues a DELETE on /push/channelSubscriptions with the push headers from the channel's
 * client and the params as given. The outcome arrives through the callback rather than as a return
 * value.
 */
package unnamed;

import io.ably.lib.http.Http;
import io.ably.lib.http.HttpScheduler;
import io.ably.lib.types.AblyException;
import io.ably.lib.types.Callback;
import io.ably.lib.types.Param;

/**
 * Removes the channel subscriptions that the query names.
 */
public final class UnsubscribeRequest implements Http.Execute<Void> {
  public final PushChannel channel;
  public final Param[] params;

  public UnsubscribeRequest(PushChannel channel, Param[] params) {
    this.channel = channel;
    this.params = params;
  }

  @Override
  public void execute(HttpScheduler http, Callback<Void> callback) throws AblyException {
    http.del("/push/channelSubscriptions", channel.client.push.pushRequestHeaders(true), params, null, true, callback);
  }
}
