/*
 * Wraps an Android Context to read device identifiers and build properties, and carries the
 * running transaction's abort flag and start time.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The device the SDK runs on, and the abort flag of the running transaction. */
public class DeviceInfo {

    /**
     * This field is static and every construction overwrites it, so the last DeviceInfo made
     * decides its value; it is null before any DeviceInfo exists.
     */
    static String appId;

    public final Context context;
    /** Set by the client's abort(); the running transaction checks it. */
    public volatile boolean aborted;
    /**
     * Wall-clock milliseconds stamped by beginTransaction; zero until then.
     */
    public long transactionStartTime;

    public DeviceInfo(Context context) {
        this.context = context;
        appId = context.getPackageName();
    }

    /** The application's package name. */
    public static String getAppId() {
        return appId;
    }

    public static String getModelName() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** The device's Android id. */
    public String getDeviceKey() {
        // Reads the Android id from secure settings through the context's resolver on every call,
        // with no caching.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceId() {
        return getDeviceKey();
    }

    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        return Build.SERIAL;
    }

    public void beginTransaction() {
        transactionStartTime = System.currentTimeMillis();
    }
}
