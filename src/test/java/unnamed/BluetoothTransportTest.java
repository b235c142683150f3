/*
 * Tests the transport thread's client side against Robolectric's Bluetooth socket shadow.
 * clientTransport builds a transport for one remote device with client mode and the serial-port
 * UUID set. start runs the thread, and the tests then wait on its connected, socket and
 * writerThread fields. The shadow's output sink shows what the transport wrote, its input feeder
 * plays the reader's replies, and closing the feeder ends the link. The polling helpers give up
 * after five seconds, so a hang shows up as a failed assertion instead of a stuck test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The card reader's Bluetooth frame link, client side, against Robolectric's socket. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTransportTest {

    /**
     * Gathers count bytes as they become available, sleeping 10 ms between checks. After five
     * seconds it returns whatever arrived, with the rest left zero, so a short write shows up as a
     * mismatch.
     */
    private static byte[] read(InputStream in, int count) throws IOException, InterruptedException {
        byte[] data = new byte[count];
        long deadline = System.currentTimeMillis() + 5000;
        for (int n = 0; n < count && System.currentTimeMillis() < deadline; ) {
            if (in.available() > 0) {
                n += in.read(data, n, count - n);
            } else {
                Thread.sleep(10);
            }
        }
        return data;
    }

    /**
     * Waits until the condition holds or five seconds pass, without saying which happened; the
     * assertion that follows decides.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
    }

    private static BluetoothTransport clientTransport() {
        // Resets Robolectric's static Bluetooth device state so that earlier tests leave nothing
        // behind.
        ShadowBluetoothDevice.reset();
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothTransport transport = new BluetoothTransport(reader, AppLogger.INSTANCE);
        transport.clientMode = true;
        transport.uuid = BluetoothUuids.SERIAL_PORT_UUID;
        return transport;
    }

    @Test
    public void carriesFramesBothWaysAndReportsAClosedLink() throws Exception {
        BluetoothTransport transport = clientTransport();
        transport.start();
        // Both fields must be set before the shadow streams are taken, because the socket and the
        // writer exist only once the link is up.
        await(() -> transport.connected && transport.writerThread != null);
        InputStream sent = shadowOf(transport.socket).getOutputStreamSink();
        OutputStream reply = shadowOf(transport.socket).getInputStreamFeeder();

        Frame getInformation = new Frame(true, 2, 49, 53, 49, 3, 0);
        transport.sendFrame(getInformation);
        assertArrayEquals(getInformation.bytes, read(sent, getInformation.bytes.length));

        Frame information = new Frame(true, 2, 49, 53, 65, 66, 3, 0);
        reply.write(information.bytes);
        reply.flush();
        // Once the frame has arrived, the transport writes back the single byte 6, which is read
        // here as the next byte sent.
        assertEquals("15AB", transport.receiveFrame(5000).text());
        assertArrayEquals(new byte[] {6}, read(sent, 1));

        // Closing the feeder ends the socket's input. The transport treats this as a dropped link
        // and clears writerThread, which the await then watches for.
        reply.close();
        await(() -> transport.writerThread == null);
        try {
            transport.sendFrame(getInformation);
            fail("a closed link takes no frame");
        } catch (IOException e) {
            assertEquals("link closed", e.getMessage());
        } finally {
            // The thread is stopped in finally so that a failed assertion does not leave it
            // running into later tests.
            transport.interrupt();
            transport.join(5000);
        }
    }

    /** A link that drops now and then is taken up again each time at once, the adapter left alone. */
    @Test
    public void reconnectsAfterEachDropWithoutPowerCyclingTheAdapter() throws Exception {
        BluetoothTransport transport = clientTransport();
        transport.start();
        BluetoothSocket link = null;
        try {
            // The link is dropped four times in a row, and each time a new socket, different from
            // the last, must come up.
            for (int drop = 0; drop < 4; drop++) {
                BluetoothSocket previous = link;
                // previous is a new variable on each pass, so the lambda can capture an
                // effectively final copy of the last socket.
                await(() -> transport.socket != null && transport.socket != previous && transport.writerThread != null);
                link = transport.socket;
                assertTrue("link " + (drop + 1) + " is up", link != null && link != previous);
                shadowOf(link).getInputStreamFeeder().close();
                await(() -> transport.writerThread == null);
                // The device shadow state is reset between drops, as clientTransport does before
                // the first link.
                ShadowBluetoothDevice.reset();
            }
        } finally {
            transport.interrupt();
            transport.join(5000);
        }
    }

    /** Stopped as its link comes up, the transport closes that link before it ends. */
    @Test
    public void aTransportStoppedWithItsLinkUpClosesTheLink() throws Exception {
        BluetoothTransport transport = clientTransport();
        // The test relies on createSocket giving the socket the transport will connect, so
        // blocking its connect holds the transport in the middle of connecting.
        BluetoothSocket socket = transport.createSocket(transport.uuid);
        shadowOf(socket).blockConnect();
        // startPending is set before start, and the later await waits for it to be cleared.
        transport.startPending = true;
        transport.start();
        await(() -> transport.socket != null);
        // Releasing the connect, waiting for startPending and interrupting the thread all happen
        // while the test holds the transport's monitor, so the stop arrives just as the link comes
        // up.
        synchronized (transport) {
            shadowOf(socket).unblockConnect();
            await(() -> !transport.startPending);
            transport.interrupt();
        }
        transport.join(5000);
        assertFalse(transport.isAlive());
        // After the thread ends its socket must be closed, which shows that the transport releases
        // a link it had just opened.
        assertFalse("the link stays open", socket.isConnected());
    }
}
