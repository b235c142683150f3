/*
 * Holds the printer's device, its open connection and its claimed interface, together with the
 * context and the handler that state changes are sent to. closeConnection tears the link down in
 * order.
 */
package unnamed;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.os.Handler;

/**
 * The receipt printer plugin's USB side: the printer granted to it, its connection, and its state
 * (0 none, 3 connected), each change sent to the handler.
 */
public class UsbPrinterHandler {
    public final Context context;
    public final Handler handler;
    public UsbDevice device;
    public int state;
    public UsbDeviceConnection connection;
    public UsbInterface usbInterface;

    public UsbPrinterHandler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void closeConnection() {
        if (connection != null) {
            if (usbInterface != null) {
                // The interface is released before the connection closes. Each field is then
                // nulled, so a second call finds nothing and does nothing.
                connection.releaseInterface(usbInterface);
                usbInterface = null;
            }
            connection.close();
            connection = null;
        }
    }
}
