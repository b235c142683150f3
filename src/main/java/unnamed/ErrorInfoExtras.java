/*
 * A static-only helper, never instantiated, that turns the error extras on an Intent into an Ably
 * ErrorInfo.
 */
package unnamed;

import android.content.Intent;

import io.ably.lib.types.ErrorInfo;

/**
 * Reads the ErrorInfo that Ably's push broadcasts carry as extras; null when there is none.
 */
public final class ErrorInfoExtras {

    private ErrorInfoExtras() {
    }

    public static ErrorInfo parseErrorInfo(Intent intent) {
        if (!intent.getBooleanExtra("hasError", false)) {
            return null;
        }
        // A missing numeric extra becomes 0, and getStringExtra gives null for a missing message.
        return new ErrorInfo(intent.getStringExtra("error.message"), intent.getIntExtra("error.statusCode", 0),
                intent.getIntExtra("error.code", 0));
    }
}
