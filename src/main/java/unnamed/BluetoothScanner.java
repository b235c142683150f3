package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Finds payment terminals among the bonded Bluetooth devices. MultiplexReceiver (mode 4) records
 * here what a discovery finds.
 */
public class BluetoothScanner {

    public volatile String targetAddress;
    public volatile boolean deviceMatched;
    public volatile BluetoothDevice matchedDevice;
    public volatile boolean scanFinished;
    public volatile boolean bondNone;
    public volatile boolean bonded;

    /** A terminal's Bluetooth name starts with "NEP-". */
    public static boolean matchesName(String name) {
        return name != null && name.toUpperCase().startsWith("NEP-");
    }

    public static ArrayList<String> getBondedDeviceNames(AppLogger logger, BluetoothAdapter adapter) {
        ArrayList<String> names = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getName() != null) {
                names.add(device.getName());
            }
        }
        if (AppLogger.isLoggable(Level.INFO)) {
            logger.info("Bonded devices: " + names);
        }
        return names;
    }

    public static ArrayList<String> pairedLabels(AppLogger logger, BluetoothAdapter adapter) {
        return getBondedDeviceNames(logger, adapter);
    }

    /** The bonded device of that name or address, or null. */
    public static BluetoothDevice findByLabel(AppLogger logger, String label) {
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
            if (label.equals(device.getName()) || label.equalsIgnoreCase(device.getAddress())) {
                return device;
            }
        }
        if (AppLogger.isLoggable(Level.WARNING)) {
            logger.warn("No bonded device " + label);
        }
        return null;
    }
}
