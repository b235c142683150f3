package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** UsbTransport's chunked protocol against a terminal model behind the USB connection. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbTransportTest.TerminalConnection.class)
public class UsbTransportTest {

    /** The terminal: acknowledges each data chunk, reports what it has to send, and sends it. */
    @Implements(UsbDeviceConnection.class)
    public static class TerminalConnection extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream received = new ByteArrayOutputStream();
        static byte[] pending = new byte[0];
        private final ArrayDeque<Byte> replies = new ArrayDeque<>();
        private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == 0) {
                // The host splits a frame into packets: the frame is whole once its length is in.
                incoming.write(buffer, offset, length);
                byte[] sent = incoming.toByteArray();
                if (sent.length >= 4 && sent.length >= ((sent[2] & 255) | ((sent[3] & 255) << 8)) + 4) {
                    byte[] frame = new byte[512];
                    System.arraycopy(sent, 0, frame, 0, sent.length);
                    incoming.reset();
                    onFrame(frame);
                }
                return length;
            }
            int count = 0;
            while (count < length && !replies.isEmpty()) {
                buffer[offset + count++] = replies.poll();
            }
            return count;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }

        private void onFrame(byte[] frame) {
            if (UsbTransport.verifyChecksum(frame) != 0) {
                return;
            }
            int length = (frame[2] & 255) | ((frame[3] & 255) << 8);
            byte[] reply;
            if (frame[1] == 0) {
                received.write(frame, 4, length);
                reply = status(frame[0], 0);
            } else if (frame[1] == 2) {
                reply = status(frame[0], pending.length);
            } else {
                int wanted = (frame[4] & 255) | ((frame[5] & 255) << 8);
                int size = Math.min(wanted, pending.length);
                reply = new byte[size + 4];
                reply[0] = frame[0];
                reply[1] = 1;
                reply[2] = (byte) size;
                reply[3] = (byte) (size >> 8);
                System.arraycopy(pending, 0, reply, 4, size);
                byte[] rest = new byte[pending.length - size];
                System.arraycopy(pending, size, rest, 0, rest.length);
                pending = rest;
                UsbTransport.encodeFrame(reply);
            }
            for (byte b : reply) {
                replies.add(b);
            }
        }

        private static byte[] status(byte sequence, int pendingLength) {
            byte[] reply = new byte[20];
            reply[0] = sequence;
            reply[1] = 2;
            reply[2] = 16;
            reply[12] = (byte) pendingLength;
            reply[13] = (byte) (pendingLength >> 8);
            UsbTransport.encodeFrame(reply);
            return reply;
        }
    }

    @Test
    public void carriesFramesBothWaysAndReportsAClosedLink() throws UsbException {
        Context context = RuntimeEnvironment.getApplication();
        UsbInterface usbInterface = new UsbInterface(0, 0, "data", 255, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x01, 2, 64, 0), new UsbEndpoint(0x81, 2, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 0);
        configuration.setInterfaces(new UsbInterface[] {usbInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2FB8, 0x1001, 0, 0, 0, "maker", "terminal",
                "1.0", new UsbConfiguration[] {configuration}, "SN1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        TerminalConnection.received.reset();
        byte[] request = new byte[700];
        for (int i = 0; i < request.length; i++) {
            request[i] = (byte) i;
        }
        TerminalConnection.pending = "approved 12.50".getBytes(StandardCharsets.US_ASCII);

        UsbTransport transport = new UsbTransport(context);
        transport.device = device;
        transport.open();
        transport.send(request);
        assertArrayEquals(request, TerminalConnection.received.toByteArray());
        assertEquals("approved 12.50", new String(transport.receive(), StandardCharsets.US_ASCII));

        transport.close();
        try {
            transport.send(request);
            fail("a closed link sends nothing");
        } catch (UsbException e) {
            assertEquals(2, e.code);
        }
    }
}
