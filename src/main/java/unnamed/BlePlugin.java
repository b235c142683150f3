package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The Bluetooth LE plugin: tells Dart the adapter's availability whenever its state changes, and
 * keeps each device's bond state as pairing reports it.
 */
public class BlePlugin implements FlutterPlugin {
    public Handler handler;
    public BleCallbackChannel callbackChannel;
    public BluetoothManager bluetoothManager;
    public final Map<String, Boolean> bondStates = new HashMap<>();
    private Context context;
    private MultiplexReceiver receiver;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        context = binding.getApplicationContext();
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        callbackChannel = new BleCallbackChannel(binding.getBinaryMessenger(), "");
        handler = new Handler(Looper.getMainLooper());
        receiver = new MultiplexReceiver(this, 9);
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        context.unregisterReceiver(receiver);
        callbackChannel = null;
        handler = null;
    }

    public void onBondStateChanged(String deviceId, boolean bonded, String error) {
        bondStates.put(deviceId, bonded);
        if (error != null) {
            Log.e("UniversalBlePlugin", deviceId + " " + error);
        }
    }
}
