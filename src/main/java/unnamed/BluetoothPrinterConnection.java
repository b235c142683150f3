package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;

/**
 * The receipt printer plugin's Bluetooth link to a printer: one connect at a time, through a
 * ConnectThread, answering the pending result on the main thread.
 */
public final class BluetoothPrinterConnection {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public final BluetoothAdapter adapter;
    public ConnectThread connectThread;
    public BluetoothSocket socket;
    public BluetoothDevice device;
    public int state = STATE_NONE;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BluetoothPrinterConnection(BluetoothAdapter adapter) {
        this.adapter = adapter;
    }

    /** Drops any connect in progress and connects to the printer at address. */
    public synchronized void connect(String address, MethodChannel.Result result) {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        state = STATE_CONNECTING;
        connectThread = new ConnectThread(this, adapter.getRemoteDevice(address), result);
        connectThread.start();
    }

    public synchronized void stop() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e("BluetoothConnection", "close() of connected socket failed", e);
            }
            socket = null;
        }
        state = STATE_NONE;
    }

    public static void connectionFailed(BluetoothPrinterConnection connection, MethodChannel.Result result) {
        synchronized (connection) {
            connection.state = STATE_NONE;
        }
        connection.mainHandler.post(() -> result.success(Boolean.FALSE));
    }

    public static void connected(BluetoothPrinterConnection connection, BluetoothSocket socket, BluetoothDevice device,
            MethodChannel.Result result) {
        synchronized (connection) {
            connection.socket = socket;
            connection.device = device;
            connection.state = STATE_CONNECTED;
        }
        connection.mainHandler.post(() -> result.success(Boolean.TRUE));
    }
}
