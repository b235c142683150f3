package unnamed;

import android.app.Activity;

/**
 * An activity whose back press falls back to the platform's when its fragments do not take it.
 */
public class FragmentManagerImpl extends Activity {

    /** The platform's back press, as the outer class's accessor reaches it. */
    public static void access$001(FragmentManagerImpl activity) {
        activity.platformBackPressed();
    }

    private void platformBackPressed() {
        super.onBackPressed();
    }
}
