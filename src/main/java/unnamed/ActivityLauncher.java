package unnamed;

import java.util.HashMap;

public final class ActivityLauncher extends ResultLauncher {

    public final String key;

    public final ResultContract contract;

    public final ResultRegistry registry;

    public ActivityLauncher(ResultRegistry resultRegistry, String str, ResultContract resultContract) {
        this.registry = resultRegistry;
        this.key = str;
        this.contract = resultContract;
    }

    /**
     * After this, launch with the same key throws IllegalStateException.
     */
    public final void unregister() {
        this.registry.unregister(this.key);
    }

    /**
     * The key must have a request code. It is added to launchedKeys before onLaunch and removed
     * again if onLaunch throws.
     */
    public final void launch(Object obj) {
        ResultRegistry resultRegistry = this.registry;
        HashMap hashMap = resultRegistry.keyToRequestCode;
        String str = this.key;
        Integer num = (Integer) hashMap.get(str);
        ResultContract resultContract = this.contract;
        if (num != null) {
            resultRegistry.launchedKeys.add(str);
            try {
                resultRegistry.onLaunch(num.intValue(), resultContract, obj);
                return;
            } catch (Exception e) {
                resultRegistry.launchedKeys.remove(str);
                throw e;
            }
        }
        // Reached only when the key has no request code.
        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + resultContract + " and input " + obj + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }
}
