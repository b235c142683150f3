/*
 * Sets a level and a log_tag tag on a Sentry scope, then sends one Sentry event: the exception if
 * one was given, otherwise the message.
 */
package unnamed;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

public final class SentryScopeCallback implements ScopeCallback {

    public final SentryLevel level;

    public final String tag;

    public final Exception exception;

    public final String message;

    public SentryScopeCallback(SentryLevel level, Exception exception, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.exception = exception;
        this.message = message;
    }

    @Override
    public final void run(IScope iScope) {
        Preconditions.checkNotNullParameter(iScope, "scope");
        SentryLevel sentryLevel = this.level;
        iScope.setLevel(sentryLevel);
        String tag = this.tag;
        iScope.setTag("log_tag", tag);
        String message = this.message;
        Exception exception = this.exception;
        // With an exception, the message goes into a scope extra and the level comes from the
        // scope. Without one, the message is sent as "tag: message" at the given level, for
        // example "Net: timeout".
        if (exception != null) {
            iScope.setExtra("message", message);
            Sentry.captureException(exception);
        } else {
            Sentry.captureMessage(tag + ": " + message, sentryLevel);
        }
    }
}
