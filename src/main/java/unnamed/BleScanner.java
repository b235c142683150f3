package unnamed;

import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.plugins.FlutterPlugin;

import java.util.ArrayList;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The Bluetooth scanner plugin: scans for a period, then stops and lists the devices found as
 * name and address maps; the handler hears when the scan is over (message 12).
 */
public class BleScanner implements FlutterPlugin {
    public boolean scanning;
    public Lazy<BluetoothLeScanner> scannerProvider;
    public Handler handler;
    public final ArrayList<BleDevice> devices = new ArrayList<>();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        scannerProvider = LazyKt.lazy(() -> ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE))
                .getAdapter().getBluetoothLeScanner());
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        handler = null;
    }

    /** Scans for periodMillis; the found devices are then appended to results. */
    public void scan(ArrayList results, long periodMillis) {
        devices.clear();
        BleScanCallback callback = new BleScanCallback(this);
        scanning = true;
        scannerProvider.getValue().startScan(callback);
        new Handler(Looper.getMainLooper()).postDelayed(new ActionRunnable(this, callback, results, 0), periodMillis);
    }
}
