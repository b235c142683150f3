package unnamed;

import io.ably.lib.types.ErrorInfo;

import java.util.ArrayList;

public final class ListenerBroadcaster extends ConnectionCallback implements CompletionListener
{
    // a failing listener must not keep the others from being notified
    @Override
    public final void onComplete() {
        // Entries from listeners() must be CompletionListener, or the loop throws
        // ClassCastException.
        for (final CompletionListener completionListener : (ArrayList<CompletionListener>)this.listeners()) {
            try {
                completionListener.onComplete();
            }
            catch (final Throwable ignored) {}
        }
    }
    
    @Override
    public final void onError(final ErrorInfo errorInfo) {
        // Every listener receives the same ErrorInfo; failures are swallowed as in onComplete.
        for (final CompletionListener completionListener : (ArrayList<CompletionListener>)this.listeners()) {
            try {
                completionListener.onError(errorInfo);
            }
            catch (final Throwable ignored) {}
        }
    }
    
    public ListenerBroadcaster(final Object[] array) {
        super(array);
    }
}
