/*
 * On attach it builds the Bluetooth connection from the system adapter and a USB handler, then
 * registers one receiver for USB permission, attach and detach broadcasts; on detach it
 * unregisters the receiver, stops Bluetooth and closes USB.
 */
package unnamed;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * The receipt printer plugin: its Bluetooth connection, and its USB side with the receiver that
 * hears of USB permission answers and of the printer being unplugged.
 */
public class PrinterPlugin implements FlutterPlugin {
    public BluetoothPrinterConnection bluetoothConnection;
    public UsbPrinterHandler usbPrinterHandler;
    private MultiplexReceiver usbReceiver;
    private Context context;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        // The application context outlives any activity, so it is kept for registering and later
        // unregistering the receiver.
        context = binding.getApplicationContext();
        bluetoothConnection = new BluetoothPrinterConnection(
                ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter());
        // USB state changes arrive as messages on the main looper; the callback only logs
        // message.what and returns true to mark each message handled.
        usbPrinterHandler = new UsbPrinterHandler(context, new Handler(Looper.getMainLooper(), message -> {
            Log.d("PrinterPlugin", "USB printer state " + message.what);
            return true;
        }));
        usbReceiver = new MultiplexReceiver(usbPrinterHandler, 8);
        IntentFilter filter = new IntentFilter("com.flutter_pos_printer.USB_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(usbReceiver, filter);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Relies on the fields set in onAttachedToEngine; without an earlier attach, context is
        // null and this throws NullPointerException.
        context.unregisterReceiver(usbReceiver);
        bluetoothConnection.stop();
        usbPrinterHandler.closeConnection();
    }
}
