/*
 * Picks one attached USB device from UsbManager's device list, logging each device as it is
 * examined. A device becomes a candidate only when both its vendor id and its product id are in
 * fixed allow lists. A single candidate is returned at once. With several, those whose upper-cased
 * product name starts with a set prefix are skipped, and a known manufacturer or product-name
 * substring returns a device immediately. Otherwise the last remaining candidate is returned. Null
 * comes back, with a log entry, for a null manager, an empty list or no candidates.
 */
package unnamed;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public abstract class UsbDeviceFinder {
    /**
     * Decoded once when the class loads.
     */
    public static final String ACTION_USB_PERMISSION = StringDecoder.decode(-37900141474245L, StringDecoder.table);

    public static UsbDevice findUsbDevice(UsbManager usbManager, AppLogger appLogger) {
        if (usbManager == null) {
            DebugLog.log(-37848601866693L, appLogger);
            return null;
        }

        Map<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.isEmpty()) {
            DebugLog.log(-37745522651589L, appLogger);
            return null;
        }

        String[] table = StringDecoder.table;
        ArrayList<UsbDevice> candidates = new ArrayList<>();
        for (Map.Entry<String, UsbDevice> entry : deviceList.entrySet()) {
            UsbDevice usbDevice = entry.getValue();
            // Dereferences appLogger, so a null logger fails here; the messages themselves go
            // through static AppLogger methods.
            appLogger.getClass();
            AppLogger.debug(StringDecoder.decode(-38510026830277L, table) + entry.getKey());
            AppLogger.debug(StringDecoder.decode(-38600221143493L, table) + usbDevice.getDeviceName() + StringDecoder.decode(-38746250031557L, table) + usbDevice.getVendorId() + StringDecoder.decode(-38763429900741L, table) + usbDevice.getProductId());
            AppLogger.debug(StringDecoder.decode(-38836444344773L, table) + usbDevice.getProductName() + StringDecoder.decode(-38978178265541L, table) + usbDevice.getManufacturerName());

            // Only devices with a known vendor and product id are candidates.
            if (usbDevice.getVendorId() == 7531 || usbDevice.getVendorId() == 1840 || usbDevice.getVendorId() == 1504 ||
                    usbDevice.getVendorId() == 10355 || usbDevice.getVendorId() == 4660 || usbDevice.getVendorId() == 12216) {
                AppLogger.debug(StringDecoder.decode(-37947386114501L, table));

                // A vendor match alone is not enough; the product id must also be in this list.
                if (usbDevice.getProductId() == 260 || usbDevice.getProductId() == 56506 || usbDevice.getProductId() == 4608 ||
                        usbDevice.getProductId() == 12337 || usbDevice.getProductId() == 8549 || usbDevice.getProductId() == 4353 ||
                        usbDevice.getProductId() == 257 || usbDevice.getProductId() == 9112) {
                    AppLogger.debug(StringDecoder.decode(-38007515656645L, table) + usbDevice.getProductId() + StringDecoder.decode(-38127774740933L, table) + usbDevice.getVendorId());
                    candidates.add(usbDevice);
                } else {
                    AppLogger.debug(StringDecoder.decode(-38119184806341L, table));
                }
            } else {
                AppLogger.debug(StringDecoder.decode(-38179314348485L, table));
            }
        }

        if (candidates.isEmpty()) {
            DebugLog.log(-37655328338373L, appLogger);
            return null;
        }

        // A lone candidate skips the name checks below, so a device the loop would skip is still
        // returned.
        if (candidates.size() == 1) {
            return candidates.get(0);
        }

        UsbDevice fallback = null;
        // Candidates are visited in the map's iteration order, which decides which one ends as the
        // fallback.
        for (UsbDevice candidate : candidates) {
            if (candidate.getProductName() != null && candidate.getProductName().toUpperCase().startsWith(StringDecoder.decode(-38303868400069L, table))) {
                String message = StringDecoder.decode(-38406947615173L, table);
                appLogger.getClass();
                AppLogger.info(message);
                continue;
            }

            // Devices with one of the two exact product names are taken without further checks.
            if (candidate.getProductName() == null || (
                    !candidate.getProductName().equalsIgnoreCase(StringDecoder.decode(-38467077157317L, table)) &&
                            !candidate.getProductName().equalsIgnoreCase(StringDecoder.decode(-38449897288133L, table)))) {
                // A null manufacturer skips this check and goes on to the product name.
                if (candidate.getManufacturerName() != null) {
                    String manufacturer = candidate.getManufacturerName().toUpperCase(Locale.getDefault());

                    if (manufacturer.contains(StringDecoder.decode(-37406220235205L, table)) ||
                            manufacturer.contains(StringDecoder.decode(-37389040366021L, table)) ||
                            manufacturer.contains(StringDecoder.decode(-37431990038981L, table)) ||
                            manufacturer.contains(StringDecoder.decode(-37466349777349L, table)) ||
                            manufacturer.contains(StringDecoder.decode(-37509299450309L, table))) {
                        return candidate;
                    }
                }

                if (candidate.getProductName() != null) {
                    String productName = candidate.getProductName().toUpperCase(Locale.getDefault());

                    if (productName.contains(StringDecoder.decode(-37547954155973L, table)) ||
                            productName.contains(StringDecoder.decode(-37522184352197L, table)) ||
                            productName.contains(StringDecoder.decode(-37556544090565L, table)) ||
                            productName.contains(StringDecoder.decode(-37599493763525L, table))) {
                        return candidate;
                    }
                }
            }

            // Reached both for exact product-name matches and for candidates with no substring
            // match; each overwrites the previous one.
            fallback = candidate;
        }

        // Null only when every candidate was skipped by the prefix check.
        return fallback;
    }

    /**
     * Narrower than the allow lists: vendor 12216 with product 260 passes findUsbDevice's filter
     * but returns false here.
     */
    public static boolean isSupportedDevice(UsbDevice device) {
        return device.getVendorId() == 12216 && (device.getProductId() == 8549 || device.getProductId() == 4353);
    }
}
