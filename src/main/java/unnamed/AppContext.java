package unnamed;

import android.content.Context;

import com.sylavex.common.client.callback.UICallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The NepLib message library. A message is reached through a handle and holds named text fields,
 * each a list of values: getField reads value 0, getFieldIndexed value i. Messages travel over the
 * link that initLib opens for the pairing, one frame each: STX, the payload length (4 bytes, big
 * endian), the payload, ETX and the XOR of the bytes between STX and ETX. The receiver answers a
 * good frame with ACK and a damaged one with NAK; bytes outside frames (padding) are skipped.
 */
public final class AppContext {
    /**
     * Keeps messages as handle-keyed maps from field name to values and moves them over one
     * NepConnection. initLib must succeed before sendMessage or receiveMessage can do anything;
     * shutdown clears the link, the queue and any partial input. sendMessage encodes and frames a
     * message, writes it, and calls fill, which reads into the shared input buffer and lets parse
     * record ACK or NAK in answer and queue incoming frames in received; receiveMessage drains
     * that queue. The public methods are synchronized, so only one call at a time uses the buffer,
     * answer and queue.
     */
    public static final byte STX = 0x02;
    public static final byte ETX = 0x03;
    public static final byte ACK = 0x06;
    public static final byte NAK = 0x15;
    /** Time a frame's ACK is awaited, per attempt; a frame is sent up to 3 times. */
    public static final int ACK_TIMEOUT = 2000;
    /** Time receiveMessage waits for input. */
    public static final int POLL_TIMEOUT = 100;

    /** The application callback that the links' dialogs go to. */
    public static UICallback uiRequester;
    public static Context context;
    public static boolean isRelease;

    public final int type;
    /** The NepConnection opened by initLib, null while the library is down. */
    public NepConnection connection;

    /**
     * Maps each handle to its message; LinkedHashMap keeps the fields in the order they were first
     * set, which is the order encode writes them.
     */
    public final HashMap<Long, LinkedHashMap<String, ArrayList<String>>> messages = new HashMap<>();
    /**
     * Frames that parse has decoded and acknowledged, oldest first, waiting for receiveMessage;
     * they may also arrive during sendMessage.
     */
    public final ArrayDeque<LinkedHashMap<String, ArrayList<String>>> received = new ArrayDeque<>();
    /**
     * Handles are pre-incremented, so the first is 1 and no handle is reused after release.
     */
    public long lastHandle = 0;
    /**
     * Bytes read but not yet parsed occupy input[0, inputLength); the array doubles when full,
     * grows to fit a long announced frame, and never shrinks.
     */
    public byte[] input = new byte[4096];
    public int inputLength = 0;
    /**
     * The last ACK or NAK seen by parse; 0 means none has arrived since sendMessage cleared it for
     * the current attempt.
     */
    public byte answer = 0;

    public AppContext(int type) {
        this.type = type;
    }

    /**
     * Opens the link the pairing names: "USB", "BT" or "BT://label", else "host:port" over TCP.
     * Returns 1 when it is up, a value of 0 or less otherwise.
     */
    public synchronized int initLib(String pairing) {
        // Any earlier link is closed first and its unread messages and partial input are dropped,
        // even when the new pairing turns out invalid.
        shutdown();
        if (pairing == null || pairing.isEmpty()) {
            return -1;
        }
        NepConnection link;
        int status;
        try {
            if (pairing.equals("USB")) {
                UsbReader usbReader = new UsbReader();
                link = usbReader;
                status = usbReader.open(pairing);
            } else if (pairing.startsWith("BT")) {
                BluetoothConnection bluetooth = new BluetoothConnection();
                link = bluetooth;
                status = bluetooth.connectTo(pairing);
            } else {
                // The socket link splits its address on its own separator.
                SocketDataSource socket = new SocketDataSource();
                link = socket;
                int sep = pairing.lastIndexOf(':');
                // Only the last ':' is treated as the port separator, so "host:1234" becomes the
                // host, then the separator StringDecoder gives, then 1234; a pairing without ':'
                // is passed as is.
                status = socket.connect(sep < 0 ? pairing : pairing.substring(0, sep) + StringDecoder.decode(-205496106724493L, StringPool.entries) + pairing.substring(sep + 1));
            }
        } catch (RuntimeException e) {
            return -1;
        }
        // A status of 0 is reported as -1 and negative ones pass unchanged; the half-open link is
        // closed so nothing stays attached.
        if (status <= 0) {
            link.close();
            return status < 0 ? status : -1;
        }
        connection = link;
        return 1;
    }

    /**
     * Closes the link; messages still unread are dropped.
     */
    public synchronized int shutdown() {
        NepConnection link = connection;
        connection = null;
        received.clear();
        inputLength = 0;
        // Returns 0 when no link was open, else whatever the link's close returns.
        return link == null ? 0 : link.close();
    }

    public synchronized long createMessage() {
        messages.put(++lastHandle, new LinkedHashMap<String, ArrayList<String>>());
        return lastHandle;
    }

    public synchronized int releaseMessage(long handle) {
        return messages.remove(handle) != null ? 1 : -1;
    }

    /**
     * Sets the field to the single value given: 1, or -1 for an unknown handle, a null name or
     * value.
     */
    public synchronized int setField(String name, String value, long handle) {
        LinkedHashMap<String, ArrayList<String>> message = messages.get(handle);
        if (message == null || name == null || value == null) {
            return -1;
        }
        // A fresh one-element list replaces the field, so values set at higher indices are
        // dropped.
        ArrayList<String> values = new ArrayList<>(1);
        values.add(value);
        message.put(name, values);
        return 1;
    }

    public synchronized int setFieldIndexed(long handle, String name, int index, String value) {
        LinkedHashMap<String, ArrayList<String>> message = messages.get(handle);
        if (message == null || name == null || value == null || index < 0) {
            return -1;
        }
        ArrayList<String> values = message.get(name);
        if (values == null) {
            values = new ArrayList<>();
            message.put(name, values);
        }
        // Pads with nulls up to index: setting index 2 of a new field gives [null, null, value],
        // and the nulls are sent as length -1.
        while (values.size() <= index) {
            values.add(null);
        }
        values.set(index, value);
        return 1;
    }

    public synchronized String getField(String name, long handle) {
        return getFieldIndexed(handle, name, 0);
    }

    /**
     * Value index of the field, null when the message, the field or that index is missing.
     */
    public synchronized String getFieldIndexed(long handle, String name, int index) {
        LinkedHashMap<String, ArrayList<String>> message = messages.get(handle);
        ArrayList<String> values = message == null ? null : message.get(name);
        // An unknown handle, an absent field, a negative index or one past the end all give null,
        // as does a padded null value.
        return values == null || index < 0 || index >= values.size() ? null : values.get(index);
    }

    /**
     * Sends the message and waits for its ACK: 1 once acknowledged, 0 when three attempts got no
     * ACK, -1 for an unknown handle or a link that is down or fails. Frames that arrive meanwhile
     * are kept for receiveMessage.
     */
    public synchronized int sendMessage(long handle) {
        LinkedHashMap<String, ArrayList<String>> message = messages.get(handle);
        NepConnection link = connection;
        if (message == null || link == null) {
            return -1;
        }
        // Built once; each retry resends the same bytes.
        byte[] frame = frame(encode(message));
        for (int attempt = 0; attempt < 3; attempt++) {
            // Cleared for each attempt so that an ACK or NAK left over from earlier traffic does
            // not end this wait.
            answer = 0;
            if (link.write(frame.length, frame) < 0) {
                return -1;
            }
            long start = System.currentTimeMillis();
            boolean first = true;
            // The remaining time is recomputed from the write: if a read returns after 700 ms
            // without an answer, the next read waits up to 1300 ms. An ACK or a NAK ends the wait
            // early.
            for (long left = ACK_TIMEOUT; answer == 0 && left > 0; left = ACK_TIMEOUT - (System.currentTimeMillis() - start)) {
                // firstread is true only for the first read after each write; a read error ends
                // the send at once with -1.
                if (fill(link, (int) left, first) < 0) {
                    return -1;
                }
                first = false;
            }
            // A NAK or silence leads to another attempt; after the third, the result is 0.
            if (answer == ACK) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Puts the next received message into the handle's message: 1 when there was one, 0 when none
     * came within POLL_TIMEOUT, -1 for an unknown handle or a link that is down or fails.
     */
    public synchronized int receiveMessage(long handle) {
        LinkedHashMap<String, ArrayList<String>> message = messages.get(handle);
        NepConnection link = connection;
        if (message == null || link == null) {
            return -1;
        }
        // Reads only when nothing is queued, and then once for up to POLL_TIMEOUT ms; frames
        // already queued are returned without touching the link.
        if (received.isEmpty() && fill(link, POLL_TIMEOUT, false) < 0) {
            return -1;
        }
        LinkedHashMap<String, ArrayList<String>> next = received.poll();
        if (next == null) {
            return 0;
        }
        message.clear();
        message.putAll(next);
        return 1;
    }

    /**
     * Reads what the link has within timeout and takes the whole frames and answers from it.
     */
    public int fill(NepConnection link, int timeout, boolean firstread) {
        if (inputLength == input.length) {
            input = Arrays.copyOf(input, input.length * 2);
        }
        // The timeout is kept at 1 ms or more, and the read appends after the unparsed bytes.
        int count = link.read(input, inputLength, input.length - inputLength, Math.max(timeout, 1), firstread);
        if (count > 0) {
            inputLength += count;
            parse(link);
        }
        return count;
    }

    /**
     * Takes ACK and NAK bytes into answer and each whole frame into received, acknowledging it.
     * An incomplete frame stays in the input for the next read.
     */
    public void parse(NepConnection link) {
        int pos = 0;
        while (pos < inputLength) {
            byte b = input[pos];
            // A 0x06 or 0x15 byte inside a good frame is never seen here, because the whole frame
            // is skipped in one step.
            if (b == ACK || b == NAK) {
                answer = b;
                pos++;
                continue;
            }
            if (b != STX) {
                pos++;
                continue;
            }
            // STX plus the 4 length bytes must be present before the length can be read.
            if (inputLength - pos < 5) {
                break;
            }
            // Big endian: bytes 00 00 01 02 give a payload length of 258.
            int length = ((input[pos + 1] & 0xff) << 24) | ((input[pos + 2] & 0xff) << 16) | ((input[pos + 3] & 0xff) << 8) | (input[pos + 4] & 0xff);
            // A length above 16 MiB, or one with the top bit set (which reads as negative), marks
            // a false STX: skip one byte and look for the next.
            if (length < 0 || length > 0x1000000) {
                pos++;
                continue;
            }
            // A frame is length + 7 bytes: STX, 4 length bytes, payload, ETX and check byte, so a
            // 10-byte payload needs 17. If part is missing, the buffer grows to hold the whole
            // frame and parsing waits.
            if (inputLength - pos < length + 7) {
                if (pos + length + 7 > input.length) {
                    input = Arrays.copyOf(input, pos + length + 7);
                }
                break;
            }
            LinkedHashMap<String, ArrayList<String>> message = null;
            // The check byte must equal the XOR of the length bytes, payload and ETX (the same
            // span frame uses), and the payload must decode exactly.
            if (input[pos + 5 + length] == ETX && lrc(input, pos + 1, length + 5) == input[pos + 6 + length]) {
                try {
                    message = decode(Arrays.copyOfRange(input, pos + 5, pos + 5 + length));
                } catch (IOException e) {
                    message = null;
                }
            }
            // A damaged frame is refused with NAK and the scan moves on by one byte only, so an
            // STX inside the damaged bytes can still start a frame.
            if (message == null) {
                link.write(1, new byte[]{NAK});
                pos++;
                continue;
            }
            received.add(message);
            link.write(1, new byte[]{ACK});
            pos += length + 7;
        }
        System.arraycopy(input, pos, input, 0, inputLength - pos);
        inputLength -= pos;
    }

    /**
     * XOR of length bytes starting at off: 0x01 then 0x03 gives 0x02, and an empty span gives 0.
     */
    public static byte lrc(byte[] data, int off, int length) {
        byte lrc = 0;
        for (int i = off; i < off + length; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }

    /**
     * A 3-byte payload gives a 10-byte frame with length bytes 00 00 00 03; the check byte covers
     * indices 1 through 8.
     */
    public static byte[] frame(byte[] payload) {
        int length = payload.length;
        byte[] frame = new byte[length + 7];
        frame[0] = STX;
        frame[1] = (byte) (length >>> 24);
        frame[2] = (byte) (length >>> 16);
        frame[3] = (byte) (length >>> 8);
        frame[4] = (byte) length;
        System.arraycopy(payload, 0, frame, 5, length);
        frame[5 + length] = ETX;
        frame[6 + length] = lrc(frame, 1, length + 5);
        return frame;
    }

    /**
     * Payload: the field count, then for each field its name, its value count and the values; a
     * text is its UTF-8 length (4 bytes, -1 for a missing value) and bytes.
     */
    public static byte[] encode(Map<String, ArrayList<String>> message) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            // Field and value counts take 2 bytes that decode reads as unsigned, so up to 65535
            // fit; writeShort keeps only the low 16 bits of a larger count.
            out.writeShort(message.size());
            for (Map.Entry<String, ArrayList<String>> field : message.entrySet()) {
                writeText(out, field.getKey());
                out.writeShort(field.getValue().size());
                for (String value : field.getValue()) {
                    writeText(out, value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Reads the layout that encode writes; a field without a name, a value running past the
     * payload, or bytes left after the last field throw IOException, which parse answers with NAK.
     */
    public static LinkedHashMap<String, ArrayList<String>> decode(byte[] payload) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(payload));
        LinkedHashMap<String, ArrayList<String>> message = new LinkedHashMap<>();
        // A repeated field name keeps only its last value list, since put replaces the earlier
        // one.
        for (int fields = in.readUnsignedShort(); fields > 0; fields--) {
            String name = readText(in);
            if (name == null) {
                throw new IOException("field without name");
            }
            int count = in.readUnsignedShort();
            ArrayList<String> values = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                values.add(readText(in));
            }
            message.put(name, values);
        }
        if (in.available() > 0) {
            throw new IOException("bytes after the last field");
        }
        return message;
    }

    public static void writeText(DataOutputStream out, String text) throws IOException {
        if (text == null) {
            // -1 marks null, so a missing value survives the round trip through readText.
            out.writeInt(-1);
            return;
        }
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    public static String readText(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        // Checked before allocating, so a damaged length cannot request an array larger than the
        // payload.
        if (length > in.available()) {
            throw new IOException("text past the payload");
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
