/*
 * Runs WorkSource method lookups by reflection once, when the class loads; the two add overloads
 * are stored in static fields, the other lookups keep no result, and isEmpty is also made
 * accessible.
 */
package unnamed;

import android.os.Build;
import android.os.WorkSource;

import java.lang.reflect.Method;

public abstract class WorkSourceReflection {
    /**
     * Null when the lookup threw, so callers must check before invoking; never reassigned after
     * the static block.
     */
    public static final Method addUidMethod;
    public static final Method addUidNameMethod;

    // Looks up hidden WorkSource methods; only add(int) and add(int, String) are kept.
    static {
        android.os.Process.myUid();
        Method method = null;
        try {
            // Every exception is swallowed, including NoSuchMethodException on builds lacking the
            // method, leaving the field null.
            method = WorkSource.class.getMethod("add", int.class);
        } catch (Exception e) {
        }
        addUidMethod = method;
        Method nameMethod = null;
        try {
            nameMethod = WorkSource.class.getMethod("add", int.class, String.class);
        } catch (Exception e) {
        }
        addUidNameMethod = nameMethod;
        try {
            WorkSource.class.getMethod("size");
        } catch (Exception e) {
        }
        try {
            WorkSource.class.getMethod("get", int.class);
        } catch (Exception e) {
        }
        try {
            WorkSource.class.getMethod("getName", int.class);
        } catch (Exception e) {
        }
        // createWorkChain, WorkChain.addNode and isEmpty are looked up only from SDK 28; on older
        // releases these blocks are skipped.
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WorkSource.class.getMethod("createWorkChain");
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                Class.forName("android.os.WorkSource$WorkChain").getMethod("addNode", int.class, String.class);
            } catch (Exception e) {
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WorkSource.class.getMethod("isEmpty").setAccessible(true);
            } catch (Exception e) {
            }
        }
    }
}
