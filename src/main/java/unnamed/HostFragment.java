/*
 * Holds a pending saved bundle next to a view owner whose controller accepts a saved state exactly
 * once.
 */
package unnamed;

import android.os.Bundle;

/**
 * A fragment that keeps its view's saved state until the view's registry restores it.
 */
public class HostFragment {
    public ViewLifecycleOwner mViewLifecycleOwner = new ViewLifecycleOwner();
    public Bundle mSavedViewRegistryState;

    public static final class ViewLifecycleOwner {
        public final SavedStateController savedStateController = new SavedStateController();
    }

    public static final class SavedStateController {
        public Bundle restoredState;
        public boolean restored;

        public void performRestore(Bundle savedState) {
            if (restored) {
                // A second restore throws even when the first one received null, since the flag is
                // set whatever the bundle holds.
                throw new IllegalStateException("SavedStateRegistry was already restored.");
            }
            restoredState = savedState;
            restored = true;
        }
    }
}
