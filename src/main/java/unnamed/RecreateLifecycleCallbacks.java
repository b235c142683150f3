/*
 * Registered with the application, it hears lifecycle events for every activity and records only
 * those of the one it watches; PostedTask sets its token and later unregisters it.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity being recreated: whether it started again or was destroyed, and the token
 * of the relaunch under way.
 */
public final class RecreateLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Activity activity;
    public Object currentlyRecreatingToken;
    public boolean started;
    public boolean destroyed;

    public RecreateLifecycleCallbacks(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The comparison is by identity, so another instance of the same activity class does not
        // count.
        if (this.activity == activity) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity == activity) {
            // Clearing the reference stops these callbacks from holding a destroyed activity, and
            // later starts no longer match, since no activity equals null.
            this.activity = null;
            destroyed = true;
        }
    }
}
