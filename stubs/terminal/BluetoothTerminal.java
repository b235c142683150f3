/*
 * Stand-in for the AllPos terminal as a Bluetooth device, under Robolectric: it turns the adapter
 * on, bonds one device whose name holds "NEP-" (the name by which NepClientHelper lists a bonded
 * device as an AllPos terminal) and puts a PaymentTerminal behind each BluetoothConnection the app
 * opens. Robolectric hands out one socket for every device, so it is reset once a link has closed,
 * and the next connection gets a socket of its own.
 */
package terminal;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.util.Collections;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import unnamed.BluetoothConnection;
import unnamed.ByteUtil;

public final class BluetoothTerminal {
    public static final String NAME = "NEP-Stand-in";
    public static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Bonds the device and serves each link the app opens to it with the terminal, one after the
     * other, until the terminal closes.
     */
    public static void pair(PaymentTerminal terminal) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Thread attach = new Thread(() -> {
            BluetoothSocket served = null;
            while (terminal.running) {
                BluetoothConnection connection = BluetoothConnection.instance;
                BluetoothSocket socket = connection == null || !connection.connected ? null : connection.socket;
                if (socket != null && socket != served) {
                    served = socket;
                    ShadowBluetoothSocket shadow = shadowOf(socket);
                    PaymentTerminal.StreamLink link = new PaymentTerminal.StreamLink(shadow.getOutputStreamSink(),
                            shadow.getInputStreamFeeder(), null);
                    Thread answering = terminal.start(link);
                    while (answering.isAlive() && socket.isConnected()) {
                        ByteUtil.sleep(10);
                    }
                    link.close();
                    ShadowBluetoothDevice.reset();
                }
                ByteUtil.sleep(10);
            }
        }, "terminal-bluetooth");
        attach.setDaemon(true);
        attach.start();
    }
}
