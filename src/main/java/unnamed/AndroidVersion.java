/*
 * Stateless static utilities over the platform build level, sorted long arrays and the UI mode
 * service; no state is shared between them.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public final class AndroidVersion {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private AndroidVersion() {}

    /**
     * Index of the last element not above value (with inclusive, the first of those equal to it),
     * never below 0. For example, 25 in {10, 20, 30} gives 1.
     */
    public static int binarySearch(long[] array, long value, boolean inclusive) {
        int index = Arrays.binarySearch(array, value);
        if (index < 0) {
            // A miss returns -(insertion point) - 1, and this turns it into insertion point - 1,
            // the element just below: 25 in {10, 20, 30} gives -3, then 1.
            index = -(index + 2);
        } else {
            // Steps below any run of equal values: 20 in {10, 20, 20, 30} ends at 0, or at 1 with
            // inclusive.
            while (--index >= 0 && array[index] == value) {
            }
            if (inclusive) {
                index++;
            }
        }
        // A value below every element gives -1, which is clamped to 0.
        return Math.max(0, index);
    }

    public static boolean areEqual(Object first, Object second) {
        return Objects.equals(first, second);
    }

    public static boolean isTv(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getApplicationContext().getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
