/*
 * Binds a Handler.Callback to one Message so delivery can wait; the static deliver hands the
 * message to the callback and drops its boolean result.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/**
 * A message held for its handler's callback, delivered when the posted task runs.
 */
public class HandlerCallback {
    public final Handler.Callback callback;
    public final Message message;

    public HandlerCallback(Handler.Callback callback, Message message) {
        this.callback = callback;
        this.message = message;
    }

    public static void deliver(HandlerCallback handlerCallback) {
        handlerCallback.callback.handleMessage(handlerCallback.message);
    }
}
