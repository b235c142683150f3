/*
 * Starts the app's activity under Robolectric and replaces the Dart side of its Flutter engine
 * with a recorder of channel and message. It then turns the shadow Bluetooth adapter off and on
 * again. Each state broadcast is handled on the main looper before the next state is set. The test
 * expects exactly one availability callback per change, in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import com.example.kiosk.MainActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The Bluetooth LE plugin tells Dart of the adapter's availability. */
@RunWith(RobolectricTestRunner.class)
public class BlePluginTest {

    @Test
    public void anAdapterTurnedOffAndOnReachesDartAsAvailabilityFourThenFive() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<String> messages = new ArrayList<>();
        activity.getFlutterEngine().getDartExecutor().setDartSide(
                (channel, message, reply) -> messages.add(channel + " " + message));
        Context context = activity.getApplicationContext();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

        shadowOf(adapter).setState(BluetoothAdapter.STATE_OFF);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Broadcasts are delivered on the main looper, so idling it here handles the off change
        // while the adapter is still off.
        ShadowLooper.idleMainLooper();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        ShadowLooper.idleMainLooper();

        String channel = "dev.flutter.pigeon.universal_ble.UniversalBleCallbackChannel.onAvailabilityChanged";
        List<String> expected = new ArrayList<>();
        expected.add(channel + " [4]");
        expected.add(channel + " [5]");
        // The lists must match exactly, so a missing, extra or duplicate callback fails the test.
        assertEquals(expected, messages);
    }
}
