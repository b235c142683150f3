package com.sylavex.allpos.controller;

import static org.junit.Assert.assertEquals;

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

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import terminal.BluetoothTerminal;
import terminal.PaymentTerminal;
import unnamed.BluetoothConnection;

/** The terminal stand-in behind the Bluetooth link, carrying a login. */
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
        BluetoothTerminal.pair(terminal);

        LoginResponse response = login(Connectivity.BT, BluetoothTerminal.NAME);

        assertEquals("Success", response.globalStatus);
        assertEquals(terminal.token, response.getToken());
    }

    /** A link asked to connect again once closed gives up instead of waiting for its ended worker. */
    @Test
    public void aClosedBluetoothLinkAskedToConnectAgainGivesUp() throws Exception {
        BluetoothTerminal.pair(terminal);
        BluetoothConnection link = new BluetoothConnection();
        assertEquals(1, link.connectTo("BT"));
        link.close();
        link.join(5000);

        FutureTask<Integer> reconnect = new FutureTask<>(() -> link.connectTo(null));
        Thread caller = new Thread(reconnect);
        caller.setDaemon(true);
        caller.start();
        assertEquals(-1, (int) reconnect.get(10, TimeUnit.SECONDS));
    }
}
