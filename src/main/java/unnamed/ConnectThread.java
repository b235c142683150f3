/*
 * Opens an insecure RFCOMM Bluetooth connection to a device on its own thread and reports the
 * outcome to the owning BluetoothPrinterConnection along with the Flutter result. The constructor
 * creates the socket, and run connects it. On each exit path, run first clears the connection's
 * connectThread under the connection's lock and then calls connectionFailed or connected. cancel
 * can be called from another thread to close the socket, and closing it makes a blocking connect
 * fail.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

public final class ConnectThread extends Thread {

    public final BluetoothPrinterConnection connection;

    public final BluetoothDevice device;

    public final MethodChannel.Result result;

    public final BluetoothSocket socket;

    public ConnectThread(BluetoothPrinterConnection bluetoothConnection, BluetoothDevice bluetoothDevice, MethodChannel.Result mmResult) {
        Preconditions.checkNotNullParameter(mmResult, "mmResult");
        this.connection = bluetoothConnection;
        this.device = bluetoothDevice;
        this.result = mmResult;
        BluetoothSocket createdSocket;
        try {
            // The socket uses the serial port UUID. If creating it throws, socket stays null and
            // run reports failure without trying to connect.
            createdSocket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(BluetoothUuids.SERIAL_PORT_UUID);
        } catch (IOException unused) {
            Log.e("BluetoothConnection", "Socket: create() failed");
            createdSocket = null;
        }
        this.socket = createdSocket;
    }

    /** Will cancel an in-progress connection, and close the socket */
    public final void cancel() {
        try {
            BluetoothSocket bluetoothSocket = this.socket;
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
        } catch (IOException unused) {
            Log.e("BluetoothConnection", "close() of connect socket failed");
        }
    }

    @Override
    public final void run() {
        setName("ConnectThread");
        BluetoothSocket socket = this.socket;
        if (socket == null) {
            synchronized (this.connection) {
                this.connection.connectThread = null;
            }
            BluetoothPrinterConnection.connectionFailed(this.connection, this.result);
            return;
        }
        // Discovery is cancelled before connecting, because an ongoing discovery slows down a
        // Bluetooth connection.
        this.connection.adapter.cancelDiscovery();
        try {
            socket.connect();
        } catch (IOException unused) {
            try {
                socket.close();
            } catch (IOException unused2) {
                Log.e("BluetoothConnection", "unable to close() socket during connection failure");
            }
            synchronized (this.connection) {
                this.connection.connectThread = null;
            }
            BluetoothPrinterConnection.connectionFailed(this.connection, this.result);
            return;
        } catch (NullPointerException unused3) {
            try {
                socket.close();
            } catch (IOException unused4) {
            }
            synchronized (this.connection) {
                this.connection.connectThread = null;
            }
            BluetoothPrinterConnection.connectionFailed(this.connection, this.result);
            return;
        }
        // connectThread is cleared before connected is called, so by then the connection no longer
        // sees this thread as pending.
        synchronized (this.connection) {
            this.connection.connectThread = null;
        }
        BluetoothPrinterConnection.connected(this.connection, socket, this.device, this.result);
    }
}
