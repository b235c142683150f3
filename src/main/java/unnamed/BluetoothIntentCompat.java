package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

/**
 * Reads a Bluetooth broadcast's device the way API 33 asks.
 */
public final class BluetoothIntentCompat {

    private BluetoothIntentCompat() {
    }

    public static Object getDevice(Intent intent) {
        return intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothDevice.class);
    }
}
