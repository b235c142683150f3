package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Finds payment terminals among the bonded Bluetooth devices, and pairs a new one: discovery,
 * whose broadcasts MultiplexReceiver (mode 4) records here, then bonding.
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

    /**
     * Discovers the terminal of that address (any terminal when null) and bonds with it; the
     * device, or null when none was found or the bond failed.
     */
    public BluetoothDevice pair(AppLogger logger, Context context, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        targetAddress = address;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        MultiplexReceiver receiver = new MultiplexReceiver(this, 4);
        ReceiverCompat.registerReceiver(context, receiver, filter);
        try {
            adapter.startDiscovery();
            long end = System.currentTimeMillis() + 60000;
            while (!deviceMatched && !scanFinished && System.currentTimeMillis() < end) {
                ByteUtil.sleep(200);
            }
            adapter.cancelDiscovery();
            if (!deviceMatched) {
                if (AppLogger.isLoggable(Level.WARNING)) {
                    logger.warn("No terminal found");
                }
                return null;
            }
            if (matchedDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                matchedDevice.createBond();
                while (!bonded && !bondNone && System.currentTimeMillis() < end) {
                    ByteUtil.sleep(200);
                }
            }
            return matchedDevice;
        } finally {
            context.unregisterReceiver(receiver);
        }
    }
}
