/*
 * Launches a result contract through a shared ResultRegistry, using the key given at construction
 * to look up its request code each time. The launcher holds no request code of its own, so launch
 * works only while the registry maps the key, and unregister hands that key back to the registry.
 */
package unnamed;

public final class ActivityLauncher extends ResultLauncher {

    public final String key;

    public final ResultContract contract;

    public final ResultRegistry registry;

    public ActivityLauncher(ResultRegistry registry, String key, ResultContract contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void unregister() {
        this.registry.unregister(this.key);
    }

    public final void launch(Object input) {
        ResultRegistry resultRegistry = this.registry;
        String key = this.key;
        Integer requestCode = resultRegistry.keyToRequestCode.get(key);
        ResultContract resultContract = this.contract;
        if (requestCode != null) {
            // The key is marked as launched before onLaunch runs and is removed again if onLaunch
            // throws, so a failed launch leaves no stale entry before the exception is rethrown.
            resultRegistry.launchedKeys.add(key);
            try {
                resultRegistry.onLaunch(requestCode.intValue(), resultContract, input);
                return;
            } catch (Exception e) {
                resultRegistry.launchedKeys.remove(key);
                throw e;
            }
        }
        throw new IllegalStateException("Attempting to launch an unregistered ActivityResultLauncher with contract " + resultContract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
    }
}
