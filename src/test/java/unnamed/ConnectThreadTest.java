/*
 * Tests the printer connection's Bluetooth connect. A paired shadow device should connect on the
 * background connect thread and report true through the Flutter result. An unreachable address
 * should report false and clear the connection's connect thread. The result records success values
 * and error codes into answers in call order, so the final list shows both outcomes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import io.flutter.plugin.common.MethodChannel;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The receipt printer plugin's Bluetooth connect. */
@RunWith(RobolectricTestRunner.class)
public class ConnectThreadTest {
    private final List<Object> answers = new ArrayList<>();

    private final MethodChannel.Result result = new MethodChannel.Result() {
        @Override
        public void success(Object value) {
            answers.add(value);
        }

        @Override
        public void error(String code, String message, Object details) {
            answers.add(code);
        }

        @Override
        public void notImplemented() {
            answers.add("notImplemented");
        }
    };

    @Test
    public void connectsToAPairedPrinterAndReportsFailureForAnUnknownOne() throws InterruptedException {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        // The printer must be bonded and listed among the bonded devices so that connect can find
        // it by address.
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        BluetoothPrinterConnection connection = new BluetoothPrinterConnection(adapter);

        connection.connect("00:11:22:33:44:55", result);
        // Joining the thread and then idling the main looper lets any reply posted to the main
        // looper reach answers before the check.
        connection.connectThread.join(5000);
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList(Boolean.TRUE), answers);
        assertEquals(printer, connection.device);
        assertEquals(BluetoothPrinterConnection.STATE_CONNECTED, connection.state);

        // No printer answers at an unknown address: Robolectric's socket throws its connect
        // exception once the socket is closed, as the link is refused here.
        ConnectThread unknown = new ConnectThread(connection, adapter.getRemoteDevice("66:77:88:99:AA:BB"), result);
        shadowOf(unknown.socket).setConnectException(new IOException("no device"));
        // Cancelling first closes the socket, so its connect throws the configured exception once
        // run reaches it.
        unknown.cancel();
        // Installed as the current connect thread so that the failure path has one to clear; the
        // null check below shows that it was cleared.
        connection.connectThread = unknown;
        // run is called directly, so the failure happens on the test thread and no join is needed.
        unknown.run();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList(Boolean.TRUE, Boolean.FALSE), answers);
        assertEquals(null, connection.connectThread);
    }
}
