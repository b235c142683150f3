/*
 * Maps keys to request codes and starts each launch with startActivityForResult on the one
 * activity it holds.
 */
package unnamed;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps the request code of each registered key and starts, from its activity, the launches that
 * its launchers ask for.
 */
public final class ResultRegistry {
    public final Activity activity;
    public final HashMap<String, Integer> keyToRequestCode = new HashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();

    public ResultRegistry(Activity activity) {
        this.activity = activity;
    }

    public void onLaunch(int requestCode, ResultContract contract, Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    /**
     * A key whose launch is still waiting for its result keeps its request code.
     */
    public void unregister(String key) {
        // launchedKeys is a list, so this check is linear in the number of launched keys; removing
        // a key that is not in the map has no effect.
        if (!launchedKeys.contains(key)) {
            keyToRequestCode.remove(key);
        }
    }
}
