/*
 * When it fires, it fails a channel's pending DETACH, unless the channel has since moved on or
 * started a different timer. It reports the timeout to the listener and hands the channel back
 * toward its prior state through handleDetachFailure.
 */
package unnamed;

import io.ably.lib.realtime.ChannelState;
import io.ably.lib.types.ErrorInfo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A task that is run if a response is not received within the timeout
 * for a DETACH request
 */
public final class DetachTimeoutTask extends TimerTask {
    public final RealtimeChannel channel;
    public final Timer timer;
    public final CompletionHandler listener;
    public final ChannelState previousState;

    public DetachTimeoutTask(RealtimeChannel channel, Timer timer, CompletionHandler listener, ChannelState previousState) {
        this.channel = channel;
        this.timer = timer;
        this.listener = listener;
        this.previousState = previousState;
    }

    /**************************
     * java.util.TimerTask
     **************************/

    @Override
    public void run() {
        // Holding the channel's monitor makes the timer check, timer clearing and failure handling
        // one step with respect to other code locking the same channel.
        synchronized(channel) {
            /* check timer wasn't since replaced */
            if(this.timer != channel.detachTimer) {
                return;
            }

            // Clears the reference before reporting, so this timer cannot be treated as the
            // current one again.
            channel.detachTimer = null;
            // If the channel already left detaching, for example because the reply arrived just
            // before, the timer is only cleared and nobody is notified.
            if(channel.state == ChannelState.detaching) {
                ErrorInfo reason = new ErrorInfo("Detach operation timed out", 90007);
                RealtimeChannel.reportError(listener, reason);
                channel.handleDetachFailure(previousState, reason, false);
            }
        }
    }
}
