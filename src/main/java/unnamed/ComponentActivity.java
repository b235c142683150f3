/*
 * A private helper makes the super call, so the static entry point always reaches Activity's own
 * onBackPressed and bypasses any override in subclasses.
 */
package unnamed;

import android.app.Activity;

/**
 * An activity whose back press falls back to the platform's when its fragments do not take it.
 */
public class ComponentActivity extends Activity {

    /** The platform's back press, for the fallback task that cannot call super itself. */
    public static void superOnBackPressed(ComponentActivity activity) {
        activity.platformBackPressed();
    }

    private void platformBackPressed() {
        super.onBackPressed();
    }
}
