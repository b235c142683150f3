/*
 * Decides whether Bluetooth audio output is present, either among all of the AudioManager's output
 * devices or for one given device only. The set of device types counted as Bluetooth depends on
 * the running SDK level: A2DP and SCO always, BLE headset and speaker from level 31, and BLE
 * broadcast from level 33.
 */
package unnamed;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

public abstract class BluetoothAudioChecker {

    /**
     * The set is rebuilt on every call; on level 33 it holds five types, on level 31 or 32 four,
     * and below 31 only two.
     */
    private static ImmutableIntSet buildBluetoothDeviceTypes() {
        IntSetBuilder builder = new IntSetBuilder(4);
        Integer[] classicTypes = {AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, AudioDeviceInfo.TYPE_BLUETOOTH_SCO};
        ArrayChecks.checkElementsNotNull(2, classicTypes);
        builder.ensureCapacity(builder.size + 2);
        System.arraycopy(classicTypes, 0, builder.elements, builder.size, 2);
        builder.size += 2;
        int sdkInt = AndroidVersion.sdkInt;
        if (sdkInt >= 31) {
            Integer[] leTypes = {AudioDeviceInfo.TYPE_BLE_HEADSET, AudioDeviceInfo.TYPE_BLE_SPEAKER};
            ArrayChecks.checkElementsNotNull(2, leTypes);
            builder.ensureCapacity(builder.size + 2);
            System.arraycopy(leTypes, 0, builder.elements, builder.size, 2);
            builder.size += 2;
        }

        if (sdkInt >= 33) {
            builder.add(AudioDeviceInfo.TYPE_BLE_BROADCAST);
        }

        return builder.build();
    }

    /**
     * Returns true at the first device whose type is in the set; an empty device list gives false.
     */
    public static boolean hasBluetoothDevice(final AudioManager audioManager, final BluetoothDeviceWrapper bluetoothDeviceWrapper) {
        // If no device is given, check all output devices.
        // Otherwise check only the given device.
        final AudioDeviceInfo[] devices = bluetoothDeviceWrapper == null ? audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS) : new AudioDeviceInfo[]{bluetoothDeviceWrapper.deviceInfo};
        final IntSet types = BluetoothAudioChecker.buildBluetoothDeviceTypes();
        for (AudioDeviceInfo device : devices) {
            if (types.contains(device.getType())) return true;
        }
        return false;
    }
}
