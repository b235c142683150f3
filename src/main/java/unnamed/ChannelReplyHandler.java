/*
 * Turns a Flutter message-channel reply into exactly one call of the Kotlin callback. The callback
 * receives either an IllegalStateException or Unit.
 */
package unnamed;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Reads Dart's reply to a pigeon call: an error list becomes a failure, no reply at all a lost
 * connection, and anything else success; the callback gets the outcome.
 */
public final class ChannelReplyHandler implements BasicMessageChannel.Reply<Object> {
    public final Function1<Object, Unit> callback;
    public final String channelName;
    public final int kind;

    public ChannelReplyHandler(Function1<Object, Unit> callback, String channelName, int kind) {
        this.callback = callback;
        this.channelName = channelName;
        this.kind = kind;
    }

    @Override
    public void reply(Object reply) {
        // A null reply also fails the instanceof test, so a missing reply and a non-list reply
        // both count as a lost connection.
        if (!(reply instanceof List)) {
            callback.invoke(new IllegalStateException("Unable to establish connection on channel: '" + channelName + "'."));
        } else if (((List<?>) reply).size() > 1) {
            List<?> error = (List<?>) reply;
            callback.invoke(new IllegalStateException(error.get(0) + ": " + error.get(1)));
        } else {
            callback.invoke(Unit.INSTANCE);
        }
    }
}
