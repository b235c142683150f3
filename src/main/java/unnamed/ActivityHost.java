/*
 * Forwards startActivityForResult to the Activity given at construction, so the result comes back
 * to that activity with the same request code.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts activities for a result on behalf of the activity it is attached to.
 */
public class ActivityHost {
    public final Activity activity;

    public ActivityHost(Activity activity) {
        this.activity = activity;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
