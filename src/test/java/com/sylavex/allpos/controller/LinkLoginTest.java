/*
 * Runs AllPosClient logins against an in-process PaymentTerminal over Bluetooth and over USB, and
 * checks how UsbReader and BluetoothConnection behave when opened or connected again. For USB, the
 * TerminalUsbConnection shadow replaces UsbDeviceConnection, so bulk transfers travel through two
 * pipe pairs. The OUT endpoint writes into toTerminal, which the terminal reads, and whatever the
 * terminal writes is served to IN transfers from fromTerminal. A USB test must set the static
 * pipes and AppContext.context before the code under test opens the reader, because both are
 * static state that the reader reads. Each test gets a fresh client and terminal, and tearDown
 * stops both.
 */
package com.sylavex.allpos.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import terminal.BluetoothTerminal;
import terminal.PaymentTerminal;
import unnamed.AppContext;
import unnamed.BluetoothConnection;
import unnamed.UsbReader;

/**
 * The terminal stand-in behind the Bluetooth and USB links, carrying a login; the USB reader opened
 * again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinkLoginTest.TerminalUsbConnection.class)
public class LinkLoginTest {
    /**
     * USB connection shadow: OUT transfers go to toTerminal, IN transfers are served from
     * fromTerminal within their timeout.
     */
    @Implements(UsbDeviceConnection.class)
    public static class TerminalUsbConnection {
        /**
         * Static, because Robolectric creates the shadow instances itself; a test assigns these
         * before the first transfer that uses them.
         */
        static PipedOutputStream toTerminal;
        static PipedInputStream fromTerminal;

        /**
         * Always reports success, so the reader can claim any interface it asks for.
         */
        @Implementation
        protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
            return true;
        }

        /**
         * An OUT transfer writes the whole slice and reports length as sent. An IN transfer polls
         * every millisecond until bytes are waiting or timeout milliseconds pass, returning -1 on
         * timeout (at once for a timeout of 0 with nothing waiting). It then reads at most what is
         * already buffered, so length 512 with 3 bytes waiting returns 3. A pipe error or
         * interrupt also gives -1, the same as a timeout.
         */
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            try {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    toTerminal.write(buffer, offset, length);
                    toTerminal.flush();
                    return length;
                }
                long start = System.currentTimeMillis();
                while (fromTerminal.available() == 0) {
                    if (System.currentTimeMillis() - start >= timeout) {
                        return -1;
                    }
                    Thread.sleep(1);
                }
                return fromTerminal.read(buffer, offset, Math.min(length, fromTerminal.available()));
            } catch (IOException | InterruptedException e) {
                return -1;
            }
        }

        /**
         * Does nothing, so closing the reader's connection leaves the test's pipes open.
         */
        @Implementation
        protected void close() {
        }
    }

    /**
     * Collects the client's callbacks; login() takes the next LoginResponse from it.
     */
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
        // Interrupts the client and closes the terminal so the next test starts with neither
        // running.
        client.interrupt();
        terminal.close();
    }

    /**
     * Attaches a terminal with the given ids, its data interface third, and returns the app's
     * context as the USB reader asks it: the reader's service name is one of the code's hidden
     * strings, which Robolectric does not know, so a name it does not know gets the USB manager.
     */
    Context attachUsbTerminal(int vendorId, int productId) {
        // Index 0 has class 2 (communications) and index 1 is vendor-specific with no endpoints;
        // only index 2 has the bulk pair, 0x01 OUT and 0x81 IN (bit 7 marks IN), each with
        // 512-byte packets.
        UsbInterface control = new UsbInterface(0, 0, "control", 2, 2, 0);
        control.setEndpoints(new Parcelable[0]);
        UsbInterface other = new UsbInterface(1, 0, "other", 255, 0, 0);
        other.setEndpoints(new Parcelable[0]);
        UsbInterface data = new UsbInterface(2, 0, "data", 255, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "terminal", 0, 50);
        configuration.setInterfaces(new Parcelable[]{control, other, data});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 0, 0, 0, "Stand-in", "Terminal",
                "1.0", new UsbConfiguration[]{configuration}, "1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        // Registers the device with the shadow UsbManager with permission already granted.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                Object service = super.getSystemService(name);
                // Any service the real context knows is returned as usual; only a null result
                // falls back to the USB manager.
                return service != null ? service : super.getSystemService(Context.USB_SERVICE);
            }
        };
    }

    /**
     * Sends one login with merchant "12345678" and a single server URL, naming the terminal by
     * connectivity and label, then blocks on the recorder until a LoginResponse arrives.
     */
    LoginResponse login(Connectivity connectivity, String label) throws InterruptedException {
        LoginRequest request = new LoginRequest("12345678", null, new String[]{"https://localhost/nepweb"}, null,
                new ConnectedTerminal(connectivity, ClientType.ALLPOS, label));
        client.login(request);
        return recorder.next(LoginResponse.class);
    }

    @Test
    public void loginOverBluetooth() throws Exception {
        // Pairs the terminal so the Bluetooth link can find it under BluetoothTerminal.NAME.
        BluetoothTerminal.pair(terminal);

        LoginResponse response = login(Connectivity.BT, BluetoothTerminal.NAME);

        assertEquals("Success", response.globalStatus);
        // An equal token shows that the response carries what the terminal itself issued.
        assertEquals(terminal.token, response.getToken());
    }

    @Test
    public void loginOverUsb() throws Exception {
        // Set first, because the reader reads AppContext.context when the client opens it.
        AppContext.context = attachUsbTerminal(12216, 8549);
        // 65536-byte pipe buffers hold a burst of up to that size without blocking the writer
        // while the other side is not reading.
        PipedInputStream terminalInput = new PipedInputStream(65536);
        TerminalUsbConnection.toTerminal = new PipedOutputStream(terminalInput);
        PipedOutputStream terminalOutput = new PipedOutputStream();
        TerminalUsbConnection.fromTerminal = new PipedInputStream(terminalOutput, 65536);
        // The terminal reads what the client sends from terminalInput and writes its replies into
        // terminalOutput, which feeds IN transfers.
        terminal.start(new PaymentTerminal.StreamLink(terminalInput, terminalOutput, null));

        LoginResponse response = login(Connectivity.USB, "Terminal");

        assertEquals("Success", response.globalStatus);
        assertEquals(terminal.token, response.getToken());
    }

    @Test
    public void usbReaderOpenedAgainWhileReadingKeepsItsLink() throws Exception {
        AppContext.context = attachUsbTerminal(12216, 8549);
        PipedOutputStream terminalOutput = new PipedOutputStream();
        TerminalUsbConnection.fromTerminal = new PipedInputStream(terminalOutput, 65536);
        UsbReader reader = new UsbReader();
        try {
            // Both opens must report 1; the second comes while the reader's thread is already
            // inside an IN transfer, which the shadow keeps waiting up to its timeout.
            assertEquals(1, reader.open("USB"));
            assertEquals(1, reader.open("USB"));
            // Past the 500 ms of the transfer that was under way, bytes from the terminal still come in.
            Thread.sleep(1000);
            terminalOutput.write(new byte[]{1, 2, 3});
            byte[] received = new byte[3];
            // The 3 bytes written after the sleep must all arrive within the 5000 ms read.
            assertEquals(3, reader.read(received, 0, 3, 5000, true));
        } finally {
            // Closed in finally so the reader's thread is released even when an assertion fails.
            reader.close();
        }
    }

    @Test
    public void usbReaderWhoseThreadEndedFailsToOpenAgain() throws Exception {
        // The reader claims no interface of this terminal, so its thread ends after the first open.
        AppContext.context = attachUsbTerminal(12216, 9112);
        UsbReader reader = new UsbReader();
        assertEquals(-1, reader.open("USB"));
        // Waits up to 5 s so the reader's thread has ended before the second open.
        reader.join(5000);

        // The second open runs on a daemon thread behind a FutureTask, so an open that never
        // returns fails the get after 20 s instead of hanging the run.
        FutureTask<Integer> again = new FutureTask<>(() -> reader.open("USB"));
        Thread opener = new Thread(again);
        opener.setDaemon(true);
        opener.start();
        assertEquals(-1, (int) again.get(20, TimeUnit.SECONDS));
    }

    /** A link asked to connect again once closed gives up instead of waiting for its ended worker. */
    @Test
    public void aClosedBluetoothLinkAskedToConnectAgainGivesUp() throws Exception {
        BluetoothTerminal.pair(terminal);
        BluetoothConnection link = new BluetoothConnection();
        assertEquals(1, link.connectTo("BT"));
        link.close();
        link.join(5000);

        // Same pattern as the USB reader test: a connect that waited forever would fail the get
        // after 10 s, and the daemon thread would not keep the JVM alive.
        FutureTask<Integer> reconnect = new FutureTask<>(() -> link.connectTo(null));
        Thread caller = new Thread(reconnect);
        caller.setDaemon(true);
        caller.start();
        assertEquals(-1, (int) reconnect.get(10, TimeUnit.SECONDS));
    }
}
