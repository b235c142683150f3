/*
 * Both modes act on the transport's shared fields. The permission answer is written under the
 * transport's PermissionState monitor, which the requesting thread waits on. Detach broadcasts are
 * matched against the transport's current device.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * UsbTransport's receivers: mode 1 answers its permission request and wakes the waiting caller;
 * mode 0 closes the transport when its device is detached.
 */
public final class UsbReceiver extends BroadcastReceiver {
    public final UsbTransport transport;
    public final int mode;

    public UsbReceiver(UsbTransport transport, int mode) {
        this.transport = transport;
        this.mode = mode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (mode == 1) {
            if ("com.android.usbcontroller.USB_PERMISSION".equals(action)) {
                PermissionState state = transport.permissionState;
                // The result and the flag are written inside the monitor before notifyAll, so the
                // woken thread sees both. permissionResult becomes 0 when granted and -1 when
                // refused or when the extra is missing.
                synchronized (state) {
                    transport.permissionResult = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) ? 0 : -1;
                    state.granted = true;
                    state.notifyAll();
                }
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Only the transport's own device closes it; detaches of other devices, or intents
            // without a device, are ignored.
            if (device != null && device.equals(transport.device)) {
                transport.close();
            }
        }
    }
}
