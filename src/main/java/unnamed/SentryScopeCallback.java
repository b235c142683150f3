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

    public SentryScopeCallback(SentryLevel sentryLevel, Exception exc, String str, String str2) {
        this.level = sentryLevel;
        this.tag = str;
        this.exception = exc;
        this.message = str2;
    }

    /**
     * The level and tag go on the scope first, so the captured event carries them.
     */
    @Override
    public final void run(IScope iScope) {
        Preconditions.checkNotNullParameter(iScope, "scope");
        SentryLevel sentryLevel = this.level;
        iScope.setLevel(sentryLevel);
        String str = this.tag;
        iScope.setTag("log_tag", str);
        String str2 = this.message;
        Exception exc = this.exception;
        // With an exception, the message becomes an extra. Otherwise the tag and message are
        // joined, as in "net: timeout".
        if (exc != null) {
            iScope.setExtra("message", str2);
            Sentry.captureException(exc);
        } else {
            Sentry.captureMessage(str + ": " + str2, sentryLevel);
        }
    }
}
