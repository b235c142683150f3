/*
 * Checks that the plugin's startKioskMode pins a foreground activity with lock task mode and
 * answers true, and answers false when startLockTask throws. The helper attaches an activity
 * through onAttachedToActivity and then records every answer the MethodChannel result receives. A
 * refusal is reported as a success holding false, not as an error, and the handler's active flag
 * follows the outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The kiosk plugin pins its activity with lock task mode. */
@RunWith(RobolectricTestRunner.class)
public class KioskPluginTest {

    /** An activity the system will not pin, as when it is not in the foreground. */
    public static class RefusingActivity extends Activity {
        @Override
        public void startLockTask() {
            throw new IllegalArgumentException("Invalid task, not in foreground");
        }
    }

    /**
     * Success values, error codes and a notImplemented marker all go into one list, so the test
     * can check that exactly one answer of the expected kind arrived.
     */
    private static List<Object> startKioskMode(Activity activity, KioskPlugin plugin) {
        List<Object> answers = new ArrayList<>();
        // Attaching first gives the plugin the activity that startKioskMode pins.
        plugin.onAttachedToActivity(() -> activity);
        plugin.startKioskMode(new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                answers.add(code);
            }

            @Override
            public void notImplemented() {
                answers.add("notImplemented");
            }
        });
        return answers;
    }

    @Test
    public void startsLockTaskAndAnswersTrueOrFalseWhereTheActivityRefuses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KioskPlugin plugin = new KioskPlugin();
        assertEquals(List.of(Boolean.TRUE), startKioskMode(activity, plugin));
        // The system service must report the locked state, not just the plugin's answer.
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED,
                ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getLockTaskModeState());
        assertTrue(plugin.kioskModeHandler.active);

        // A fresh plugin keeps the first run's active flag out of the refusal case.
        KioskPlugin refused = new KioskPlugin();
        // RefusingActivity throws from startLockTask, and the plugin turns that into false rather
        // than an error.
        assertEquals(List.of(Boolean.FALSE),
                startKioskMode(Robolectric.buildActivity(RefusingActivity.class).setup().get(), refused));
        assertFalse(refused.kioskModeHandler.active);
    }
}
