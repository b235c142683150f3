package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

/**
 * Adds each device a scan reports to the scanner's list, once.
 */
public class BleScanCallback extends ScanCallback {
    public final BleScanner scanner;

    public BleScanCallback(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onScanResult(int callbackType, ScanResult result) {
        String address = result.getDevice().getAddress();
        for (BleDevice device : scanner.devices) {
            if (device.address.equals(address)) {
                return;
            }
        }
        scanner.devices.add(new BleDevice(result.getDevice().getName(), address));
    }
}
