/*
 * Looks up, once during class initialization, the android.app.ActivityThread class, the Activity
 * fields and the ActivityThread methods used to stop and relaunch an activity, and makes each
 * accessible. Every lookup catches Throwable and yields null, so callers must check each member
 * before use. mainHandler posts work to the main thread.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * The framework members that recreating an activity on API 26 and 27 reaches by reflection; each
 * is null where the platform lacks it.
 */
public final class ActivityRecreateHelper {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Must stay declared before the method fields: static fields initialize in order and
     * threadMethod reads this one. If it were still null, getDeclaredMethod would throw
     * NullPointerException and every method field would be null.
     */
    public static final Class activityThreadClass = activityThreadClass();
    public static final Field mainThreadField = activityField("mMainThread");
    public static final Field tokenField = activityField("mToken");
    /**
     * Both signatures are tried; callers use whichever is non-null.
     */
    public static final Method performStopActivity3Params = threadMethod("performStopActivity", IBinder.class,
            boolean.class, String.class);
    public static final Method performStopActivity2Params = threadMethod("performStopActivity", IBinder.class,
            boolean.class);
    public static final Method requestRelaunchActivity = threadMethod("requestRelaunchActivity", IBinder.class,
            List.class, List.class, int.class, boolean.class, Configuration.class, Configuration.class,
            boolean.class, boolean.class);

    private ActivityRecreateHelper() {
    }

    private static Class activityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field activityField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method threadMethod(String name, Class<?>... parameterTypes) {
        try {
            Method method = activityThreadClass.getDeclaredMethod(name, parameterTypes);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
