package unnamed;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * Reports the exception to Sentry at ERROR level, tagged by operation. 0 is logoff, 1 is
 * abort_transaction, and any other value is fetch_local_transactions.
 */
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
                Files.checkParameterNotNull(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "logoff");
                Sentry.captureException(this.exception);
                return;
            case 1:
                Files.checkParameterNotNull(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "abort_transaction");
                Sentry.captureException(this.exception);
                return;
            default:
                Files.checkParameterNotNull(iScope, "scope");
                iScope.setLevel(SentryLevel.ERROR);
                iScope.setTag("operation", "fetch_local_transactions");
                Sentry.captureException(this.exception);
                return;
        }
    }
}
