/*
 * Drives the message library's frame protocol over a scripted link. FakeLink hands out prepared
 * chunks on each read and collects every write, and frameOf builds frames with the library's own
 * encode and frame helpers. Each test sets lib.connection before it calls createMessage,
 * sendMessage or receiveMessage. The return codes seen here are 1 for a finished exchange, 0 for
 * nothing finished yet, and -1 for a missing or broken link. Acknowledgements show up as single
 * ACK or NAK bytes in the output.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    /** A link whose input the test feeds and whose output it reads. */
    static final class FakeLink implements NepConnection {
        /**
         * Each read takes one queued chunk whole, so the order of adds is the order in which the
         * library sees bytes. The copy does not check the length, so every chunk must fit the
         * caller's buffer.
         */
        final ArrayDeque<byte[]> input = new ArrayDeque<>();
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        /**
         * When set, both read and write give -1, as a dropped link would.
         */
        boolean broken;

        @Override
        public int close() {
            return 1;
        }

        @Override
        public synchronized int read(byte[] data, int off, int length, int timeout, boolean firstread) {
            if (broken) {
                return -1;
            }
            byte[] chunk = input.poll();
            // An empty queue reads as zero bytes, which means no data yet and not end of stream.
            if (chunk == null) {
                return 0;
            }
            System.arraycopy(chunk, 0, data, off, chunk.length);
            return chunk.length;
        }

        @Override
        public boolean isAvailable() {
            return !input.isEmpty();
        }

        @Override
        public int skipPending() {
            return 0;
        }

        @Override
        public void reset() {
        }

        @Override
        public synchronized int write(int length, byte[] data) {
            if (broken) {
                return -1;
            }
            output.write(data, 0, length);
            return length;
        }
    }

    /**
     * Takes the arguments as name, value pairs. A repeated name adds another value under the same
     * key, in order, and these become indexed fields.
     */
    static byte[] frameOf(String... nameValues) {
        LinkedHashMap<String, ArrayList<String>> message = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) {
            message.computeIfAbsent(nameValues[i], name -> new ArrayList<>()).add(nameValues[i + 1]);
        }
        return AppContext.frame(AppContext.encode(message));
    }

    @Test
    public void receivedFrameSkipsPaddingJoinsPiecesAndIsAcknowledged() {
        AppContext lib = new AppContext(22);
        FakeLink link = new FakeLink();
        lib.connection = link;
        byte[] frame = frameOf("MESSAGE_NAME", "PosResponse", "EXTENDED_RESULT", "9", "EXTENDED_RESULT", "34");
        // Thirty-two 0xff bytes placed ahead of the frame check that the receiver skips bytes
        // before the frame start.
        byte[] padded = new byte[32 + frame.length];
        Arrays.fill(padded, 0, 32, (byte) 0xff);
        System.arraycopy(frame, 0, padded, 32, frame.length);
        // Splitting at 40 leaves only 8 frame bytes in the first read. The first receiveMessage
        // therefore sees part of a frame and returns 0 without sending an acknowledgement.
        link.input.add(Arrays.copyOfRange(padded, 0, 40));
        link.input.add(Arrays.copyOfRange(padded, 40, padded.length));
        long handle = lib.createMessage();

        assertEquals(0, lib.receiveMessage(handle));
        assertEquals(0, link.output.size());
        assertEquals(1, lib.receiveMessage(handle));
        assertEquals("PosResponse", lib.getField("MESSAGE_NAME", handle));
        // Index 1 is the second EXTENDED_RESULT value, and index 2 is past the end, so it gives
        // null.
        assertEquals("34", lib.getFieldIndexed(handle, "EXTENDED_RESULT", 1));
        assertNull(lib.getFieldIndexed(handle, "EXTENDED_RESULT", 2));
        assertArrayEquals(new byte[]{AppContext.ACK}, link.output.toByteArray());
    }

    @Test
    public void damagedFrameIsRefusedAndTheNextOneTaken() {
        AppContext lib = new AppContext(22);
        FakeLink link = new FakeLink();
        lib.connection = link;
        byte[] damaged = frameOf("MESSAGE_NAME", "EftRequest");
        // Flipping the lowest bit of the last byte damages the frame so that its check fails.
        damaged[damaged.length - 1] ^= 0x01;
        link.input.add(damaged);
        link.input.add(frameOf("MESSAGE_NAME", "PosResponse"));
        long handle = lib.createMessage();

        assertEquals(0, lib.receiveMessage(handle));
        assertArrayEquals(new byte[]{AppContext.NAK}, link.output.toByteArray());
        assertEquals(1, lib.receiveMessage(handle));
        assertEquals("PosResponse", lib.getField("MESSAGE_NAME", handle));
    }

    @Test
    public void sendingWithoutAcknowledgementGivesZeroAfterThreeAttempts() {
        AppContext lib = new AppContext(22);
        FakeLink link = new FakeLink();
        lib.connection = link;
        long handle = lib.createMessage();
        lib.setField("MESSAGE_NAME", "PosRequest", handle);
        // This is the length of one encoded PosRequest frame, used to count how many times the
        // frame was written.
        int frameLength = AppContext.frame(AppContext.encode(lib.messages.get(handle))).length;

        // FakeLink never supplies an ACK, so the library writes the frame three times and then
        // gives up with 0.
        assertEquals(0, lib.sendMessage(handle));
        assertEquals(3 * frameLength, link.output.size());
    }

    @Test
    public void frameArrivingBeforeTheAcknowledgementIsKeptForReceive() {
        AppContext lib = new AppContext(22);
        FakeLink link = new FakeLink();
        lib.connection = link;
        byte[] frame = frameOf("MESSAGE_NAME", "EftRequest");
        // The reply is a whole frame followed by ACK in a single chunk, so the acknowledgement
        // arrives after an incoming frame.
        byte[] answer = Arrays.copyOf(frame, frame.length + 1);
        answer[frame.length] = AppContext.ACK;
        link.input.add(answer);
        long handle = lib.createMessage();
        lib.setField("MESSAGE_NAME", "PosRequest", handle);

        // sendMessage succeeds on the trailing ACK. The frame before it must be kept, because the
        // next receiveMessage returns it with nothing left to read.
        assertEquals(1, lib.sendMessage(handle));
        long received = lib.createMessage();
        assertEquals(1, lib.receiveMessage(received));
        assertEquals("EftRequest", lib.getField("MESSAGE_NAME", received));
    }

    @Test
    public void brokenOrMissingLinkGivesMinusOne() throws Exception {
        AppContext lib = new AppContext(22);
        long handle = lib.createMessage();
        lib.setField("MESSAGE_NAME", "PosRequest", handle);
        // No connection has been set at this point.
        assertEquals(-1, lib.sendMessage(handle));
        assertEquals(-1, lib.receiveMessage(handle));

        FakeLink link = new FakeLink();
        link.broken = true;
        lib.connection = link;
        assertEquals(-1, lib.sendMessage(handle));
        assertEquals(-1, lib.receiveMessage(handle));

        // Binding port 0 and then closing the socket gives a port with no listener, so initLib's
        // connect fails and leaves connection null.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertTrue(lib.initLib("127.0.0.1:" + port) <= 0);
        assertNull(lib.connection);
    }

    @Test
    public void terminalHangingUpBreaksTheSocketLink() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppContext lib = new AppContext(22);
            assertEquals(1, lib.initLib("127.0.0.1:" + server.getLocalPort()));
            server.accept().close();
            long handle = lib.createMessage();
            int ret = 0;
            // Reads right after the server closes may still give 0, so up to 50 tries give the
            // hang-up time to show as -1.
            for (int i = 0; i < 50 && ret == 0; i++) {
                ret = lib.receiveMessage(handle);
            }
            assertEquals(-1, ret);
        }
    }
}
