package unnamed;

import android.media.AudioDeviceInfo;

/**
 * The audio device output is routed to.
 */
public class BluetoothDeviceWrapper {
    public final AudioDeviceInfo deviceInfo;

    public BluetoothDeviceWrapper(AudioDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
}
