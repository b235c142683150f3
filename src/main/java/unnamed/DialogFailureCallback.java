/*
 * Sentry scope callback that reports a failed UI request: it sets the scope to error level, tags
 * it with the callback name, the dialog action and the request's action type, and then captures
 * the stored exception. Opcode 0 tags the failure as show_dialog and every other opcode as
 * dismiss_dialog; the two branches differ only in that tag.
 */
package unnamed;

import com.sylavex.common.client.callback.UIRequest;

import io.sentry.IScope;
import io.sentry.ScopeCallback;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

public final class DialogFailureCallback implements ScopeCallback {
    public final int opcode;
    public final UIRequest request;
    public final Exception error;

    public DialogFailureCallback(UIRequest request, Exception error, int opcode) {
        this.opcode = opcode;
        this.request = request;
        this.error = error;
    }

    @Override
    public final void run(IScope scope) {
        switch (opcode) {
            case 0:
                Preconditions.checkNotNullParameter(scope, "scope");
                scope.setLevel(SentryLevel.ERROR);
                scope.setTag("callback", "postUIRequest");
                scope.setTag("ui_action", "show_dialog");
                // getActionType() must not be null here, or toString() throws inside the callback
                // before the exception is captured.
                scope.setTag("action_type", this.request.getActionType().toString());
                Sentry.captureException(this.error);
                break;
            default:
                Preconditions.checkNotNullParameter(scope, "scope");
                scope.setLevel(SentryLevel.ERROR);
                scope.setTag("callback", "postUIRequest");
                scope.setTag("ui_action", "dismiss_dialog");
                scope.setTag("action_type", this.request.getActionType().toString());
                Sentry.captureException(this.error);
                break;
        }
    }
}
