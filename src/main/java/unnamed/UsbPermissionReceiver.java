/*
 * Handles USB permission broadcasts. When the action matches, it reads the device and the granted
 * flag from the intent, logs a granted or denied line, and wakes one thread waiting on this
 * receiver's monitor. The mode fixed at construction decides where the action, extra names and
 * messages come from; otherwise the four branches follow the same steps.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;


/** Logs the result of a USB permission request and wakes up waiting threads. */
public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final int mode;

    public UsbPermissionReceiver(int mode) {
        super();
        this.mode = mode;
    }    

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Each mode has its own way to get the extra names and messages. Modes 1 and 2 get
        // their strings through StringDecryptor. Any value outside 0 to 2 matches the literal
        // action string.
        switch (this.mode) {
            case 0: {
                // getAction() can be null for an intent without an action, and equals on it then
                // throws NullPointerException. An intent with another action returns without
                // logging or notifying.
                if (intent.getAction().equals(UsbDeviceFinder.ACTION_USB_PERMISSION)) {
                    // notify() requires holding this object's monitor, so the lock is taken first.
                    // A waiting thread must call wait() on this same receiver instance to be
                    // woken.
                    synchronized (this) {
                        // A missing device extra yields null, which the log line shows as the text
                        // null.
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        // The default of false treats a missing permission extra as a denial.
                        if (intent.getBooleanExtra("permission", false)) {
                            String message = "permission granted for USB device: " + device;  
                                AppLogger.log(message);
                        } else {
                            String message = "permission denied for USB device: " + device;
                                AppLogger.log(message);
                        }
                        // Wakes at most one waiter, whether permission was granted or denied; the
                        // waiter learns nothing of the outcome from the wake-up itself.
                        this.notify();
                    }
                }
                return;
            }
            case 1: {
                if (intent.getAction().equals(UsbDeviceFinder.ACTION_USB_PERMISSION)) {
                    synchronized (this) {
                        // Each decode call pairs its own constant with this shared table to
                        // produce the extra names and message prefixes.
                        String[] keys = AmountFormatter.stringTable;

                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(
                                StringDecryptor.decode(-7784179155849L, keys)
                        );
                        if (intent.getBooleanExtra(StringDecryptor.decode(-7779884188553L, keys), false)) {
                            String built = StringDecryptor.decode(-7861488567177L, keys) + device;
                            AppLogger.log(built);
                        } else {
                            String built = StringDecryptor.decode(-7981747651465L, keys) + device;
                            AppLogger.log(built);
                        }
                        this.notify();
                    }
                }
                return;
            }
            case 2: {
                if (intent.getAction().equals(UsbDeviceFinder.ACTION_USB_PERMISSION)) {
                    synchronized (this) {
                        // Same steps as mode 1, with a separate set of constants for the names and
                        // prefixes.
                        String[] keys = AmountFormatter.stringTable;

                        UsbDevice device = (UsbDevice) intent.getParcelableExtra(
                                StringDecryptor.decode(-9459216401289L, keys)
                        );
                        if (intent.getBooleanExtra(StringDecryptor.decode(-9489281172361L, keys), false)) {
                            String built = StringDecryptor.decode(-9570885550985L, keys) + device;
                            AppLogger.log(built);
                        } else {
                            String built = StringDecryptor.decode(-9764159079305L, keys) + device;
                            AppLogger.log(built);
                        }
                        this.notify();
                    }
                }
                return;
            }
            default: {
                // Unlike the other modes, this branch compares against a literal action string
                // instead of UsbDeviceFinder.ACTION_USB_PERMISSION.
                if (intent.getAction().equals("com.sylavex.mpos.USB_PERMISSION")) {
                    synchronized (this) {
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra("permission", false)) {
                            String message = "permission granted for USB device: " + device;
                                AppLogger.log(message);
                        } else {
                            String message = "permission denied for USB device: " + device;
                                AppLogger.log(message);
                        }
                        // As in the other modes, notify runs only after an action match.
                        this.notify();
                    }
                }
            }
        }
    }
}
