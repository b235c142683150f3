package com.sylavex.allpos.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.util.Collections;
import java.util.logging.Logger;

import terminal.PaymentTerminal;
import unnamed.BluetoothConnection;

/** The terminal stand-in behind the Bluetooth and USB links, each carrying a login. */
@RunWith(RobolectricTestRunner.class)
public class LinkLoginTest {
    final AllPosClientTest.Recorder recorder = new AllPosClientTest.Recorder();
    final PaymentTerminal terminal = new PaymentTerminal();
    Context context;
    AllPosClient client;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        client = new AllPosClient(recorder, Logger.getLogger("allpos"), context, false, "fr", "FR");
    }

    @After
    public void tearDown() {
        client.interrupt();
        terminal.close();
    }

    LoginResponse login(Connectivity connectivity, String label) throws InterruptedException {
        LoginRequest request = new LoginRequest("12345678", null, new String[]{"https://localhost/nepweb"}, null,
                new ConnectedTerminal(connectivity, ClientType.ALLPOS, label));
        client.login(request);
        return recorder.next(LoginResponse.class);
    }

    @Test
    public void loginOverBluetooth() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Counter");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Thread attach = new Thread(() -> {
            while (BluetoothConnection.instance == null || !BluetoothConnection.instance.connected) {
                Thread.yield();
            }
            ShadowBluetoothSocket socket = shadowOf(BluetoothConnection.instance.socket);
            terminal.serve(new PaymentTerminal.StreamLink(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), null));
        });
        attach.setDaemon(true);
        attach.start();

        LoginResponse response = login(Connectivity.BT, "Counter");

        assertEquals("Success", response.globalStatus);
        assertEquals(terminal.token, response.getToken());
    }
}
