/*
 * Subclasses build the launch Intent from a context and an untyped input.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Turns a launch input into the Intent that starts the activity.
 */
public abstract class ResultContract {
    public abstract Intent createIntent(Context context, Object input);
}
