/*
 * Wraps one partial PowerManager wake lock and does the counting itself under lock. The platform
 * lock is acquired on every acquire but released only when the count returns to zero.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

/**
 * A counted wake lock: held while acquired more often than released.
 */
public class WakeLock {
    public final Object lock = new Object();
    public final String tag;
    public final PowerManager.WakeLock wakeLock;
    public int holdCount;

    public WakeLock(Context context, String tag) {
        this.tag = tag;
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
        // With reference counting off, repeated wakeLock.acquire calls add up to a single hold, so
        // the one release at count zero frees it.
        this.wakeLock.setReferenceCounted(false);
    }

    public void acquire() {
        synchronized (lock) {
            holdCount++;
            wakeLock.acquire();
        }
    }

    public boolean isHeld() {
        synchronized (lock) {
            return holdCount > 0;
        }
    }

    public void release() {
        synchronized (lock) {
            // Calling release with a count of zero does nothing. For example, after two acquires
            // and two releases, only the second release frees the platform lock.
            if (holdCount > 0 && --holdCount == 0) {
                wakeLock.release();
            }
        }
    }

    public void releaseRemaining() {
        synchronized (lock) {
            while (holdCount > 0) {
                release();
            }
        }
    }
}
