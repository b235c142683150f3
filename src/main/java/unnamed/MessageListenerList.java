/*
 * Broadcasts each incoming message to every listener held by the base list, logging any exception
 * a listener throws so the remaining listeners still get the message.
 */
package unnamed;

import io.ably.lib.realtime.ChannelBase.MessageListener;
import io.ably.lib.types.Message;

import java.util.ArrayList;

public final class MessageListenerList extends Multicaster implements MessageListener {
	@Override
	public final void onMessage(Message message) {
		for(MessageListener listener : (ArrayList<MessageListener>) (ArrayList) listeners()) {
			try {
				listener.onMessage(message);
			} catch(Throwable t) {
				Log.e(MessageChannel.TAG, "Unexpected exception calling listener", t);
			}
		}
	}

	public MessageListenerList(Object[] listeners) {
		super(listeners);
	}
}
