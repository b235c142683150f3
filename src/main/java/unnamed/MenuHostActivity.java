/*
 * Lets code outside the activity ask Android to rebuild its options menu through a public method.
 */
package unnamed;

import android.app.Activity;

/**
 * An activity whose menu is rebuilt on request.
 */
public class MenuHostActivity extends Activity {

    public void invalidateMenu() {
        invalidateOptionsMenu();
    }
}
