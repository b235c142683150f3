/*
 * Checks NepClientHelper's terminal lists under Robolectric. IP terminals are saved to and read
 * back from the app's preferences. The connected list is built from the bonded Bluetooth readers,
 * followed by the saved IP terminals. A USB scan that finds a reader with permission already
 * granted must leave no broadcast receiver registered. Each test works on Robolectric's
 * application, so nothing saved in one test is seen by the next.
 */
package com.sylavex.common.client.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class NepClientHelperTest {

    @Test
    public void ipTerminalsRoundTripThroughPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        // Before anything is saved, the list is null rather than empty.
        assertNull(NepClientHelper.getIpTerminalList(context));

        NepClientHelper.setIpTerminalList(context, Arrays.asList(
                new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Desk", "127.0.0.1"),
                new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "", "127.0.0.2"),
                new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Back", "127.0.0.3")));

        List<ConnectedTerminal> terminals = NepClientHelper.getIpTerminalList(context);
        assertEquals(2, terminals.size());
        assertEquals("Desk", terminals.get(0).getLabel());
        assertEquals("127.0.0.3", terminals.get(1).getIp());
        assertEquals(ClientType.ALLPOS, terminals.get(1).getClientType());

        // Saving null leaves the stored list as it was, so 2 terminals are still read back.
        NepClientHelper.setIpTerminalList(context, null);
        assertEquals(2, NepClientHelper.getIpTerminalList(context).size());
    }

    @Test
    public void connectedTerminalsAreTheBondedReadersThenTheSavedIpTerminals() {
        Application context = RuntimeEnvironment.getApplication();
        // Grants BLUETOOTH_CONNECT and enables the shadow adapter before the bonded devices are
        // read.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Set<BluetoothDevice> bonded = new LinkedHashSet<>();
        for (String name : new String[]{"nep-0042", "MOB95-7", "Reader"}) {
            // The address ends in the set's current size, 0, 1 or 2, so the three devices are
            // distinct; LinkedHashSet keeps them in insertion order.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:0" + bonded.size());
            shadowOf(device).setName(name);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        NepClientHelper.setIpTerminalList(context, Arrays.asList(
                new ConnectedTerminal(Connectivity.IP, ClientType.ALLPOS, "Desk", "127.0.0.1")));

        List<ConnectedTerminal> terminals = NepClientHelper.getConnectedTerminalList(context);

        // 3 bonded devices plus 1 saved IP terminal give 4. Following the asserts, "nep-0042"
        // becomes ALLPOS, "MOB95-7" becomes MOBY and "Reader" becomes MPOS over BT, then the IP
        // terminal comes last.
        assertEquals(4, terminals.size());
        assertEquals(ClientType.ALLPOS, terminals.get(0).getClientType());
        assertEquals(ClientType.MOBY, terminals.get(1).getClientType());
        assertEquals(ClientType.MPOS, terminals.get(2).getClientType());
        assertEquals(Connectivity.BT, terminals.get(2).getConnectivity());
        assertEquals("127.0.0.1", terminals.get(3).getIp());
    }

    @Test
    public void aScanOfAnAlreadyPermittedReaderLeavesNoReceiverRegistered() {
        Application context = RuntimeEnvironment.getApplication();
        // A USB device with no configurations, registered with permission already granted.
        UsbDevice reader = new UsbDevice.Builder("/dev/bus/usb/001/002", 1504, 4608, 0, 0, 0, "maker", "reader",
                "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(reader, true);

        NepClientHelper.getConnectedTerminalList(context);

        // An empty list means the helper registered no permission receiver for this reader, or
        // removed any it registered.
        assertTrue(shadowOf(context).getRegisteredReceivers().isEmpty());
    }
}
