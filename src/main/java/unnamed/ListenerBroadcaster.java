package unnamed;

import io.ably.lib.types.ErrorInfo;

import java.util.ArrayList;

public final class ListenerBroadcaster extends Multicaster implements CompletionHandler
{
    // a failing listener must not keep the others from being notified
    @Override
    public final void onComplete() {
        // Entries from listeners() must be CompletionHandler, or the loop throws
        // ClassCastException.
        for (final CompletionHandler completionListener : (ArrayList<CompletionHandler>)(ArrayList)this.listeners()) {
            try {
                completionListener.onComplete();
            }
            catch (final Throwable ignored) {}
        }
    }
    
    @Override
    public final void onError(final ErrorInfo errorInfo) {
        // Every listener receives the same ErrorInfo; failures are swallowed as in onComplete.
        for (final CompletionHandler completionListener : (ArrayList<CompletionHandler>)(ArrayList)this.listeners()) {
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
