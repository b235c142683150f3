package com.sylavex.allpos.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Collections;
import java.util.logging.Logger;

import terminal.PaymentTerminal;
import unnamed.BluetoothConnection;

/** The terminal stand-in behind the Bluetooth and USB links, each carrying a login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TerminalUsbConnection.class)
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

    @Test
    public void loginOverUsb() throws Exception {
        UsbEndpoint out = new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0);
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 2, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface data = new UsbInterface(1, 0, "data", 10, 0, 0);
        data.setEndpoints(new Parcelable[]{out, in});
        UsbConfiguration configuration = new UsbConfiguration(1, "terminal", 0, 50);
        configuration.setInterfaces(new Parcelable[]{control, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x05E0, 0x1200, 0, 0, 0, "Stand-in", "Terminal", "1.0",
                new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
            @Override
            public String getSerial(String packageName) {
                return "1";
            }
        });
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        PipedInputStream terminalInput = new PipedInputStream(65536);
        TerminalUsbConnection.toTerminal = new PipedOutputStream(terminalInput);
        PipedOutputStream terminalOutput = new PipedOutputStream();
        TerminalUsbConnection.fromTerminal = new PipedInputStream(terminalOutput, 65536);
        terminal.start(new PaymentTerminal.StreamLink(terminalInput, terminalOutput, null));

        LoginResponse response = login(Connectivity.USB, "Terminal");

        assertEquals("Success", response.globalStatus);
        assertEquals(terminal.token, response.getToken());
    }
}
