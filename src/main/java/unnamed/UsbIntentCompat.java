/*
 * A static helper reads the UsbManager.EXTRA_DEVICE extra of an intent as a UsbDevice and returns
 * it typed as Object; the private constructor blocks instances.
 */
package unnamed;

import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

/**
 * Reads a USB broadcast's device the way API 33 asks.
 */
public final class UsbIntentCompat {

    private UsbIntentCompat() {
    }

    public static Object getDevice(Intent intent) {
        return intent.getParcelableExtra(UsbManager.EXTRA_DEVICE, UsbDevice.class);
    }
}
