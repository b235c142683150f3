/*
 * Reports a caught exception to Sentry at ERROR level, tagging the scope with the operation that
 * failed. The operation code chooses the tag: 0 gives logoff, 1 gives abort_transaction, and any
 * other value gives fetch_local_transactions. Each branch null-checks the scope, then sets the
 * level and tag before capturing the stored exception.
 */
package unnamed;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorScopeCallback implements ScopeCallback {
    public final int operation;
    public final Exception exception;

    public ErrorScopeCallback(int operation, Exception exception) {
        this.operation = operation;
        this.exception = exception;
    }

    @Override
    public final void run(IScope iScope) {
        switch (this.operation) {
            case 0:
                Intrinsics.checkNotNullParameter(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "logoff");
                Sentry.captureException(this.exception);
                return;
            case 1:
                Intrinsics.checkNotNullParameter(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "abort_transaction");
                Sentry.captureException(this.exception);
                return;
            // Catches every code other than 0 and 1, for example 2 or -1.
            default:
                Intrinsics.checkNotNullParameter(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "fetch_local_transactions");
                Sentry.captureException(this.exception);
                return;
        }
    }
}
