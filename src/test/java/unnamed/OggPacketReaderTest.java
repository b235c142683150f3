/*
 * Checks that the reader splits one Ogg page into packets by its lacing values. The helper writes
 * a page with the capture pattern, a zeroed rest of the fixed header, the segment count, the
 * lacing values and the body. Each readPacket call leaves one packet in packetBuffer and returns
 * false once the page is used up.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class OggPacketReaderTest {

    /** One Ogg page with the given lacing values and body. */
    private static byte[] page(int[] laces, byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('O');
        out.write('g');
        out.write('g');
        out.write('S');
        // Version and header type are zero; the 20 zero bytes after them fill the fixed 27-byte
        // header up to the segment count.
        out.write(0);
        out.write(0);
        out.writeBytes(new byte[20]);
        out.write(laces.length);
        for (int lace : laces) {
            out.write(lace);
        }
        out.writeBytes(body);
        return out.toByteArray();
    }

    @Test
    public void readsEachPacketOfAPage() throws Exception {
        byte[] first = new byte[265];
        Arrays.fill(first, (byte) 7);
        byte[] second = {1, 2};
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.writeBytes(first);
        body.writeBytes(second);
        // A lacing value of 255 continues the packet, so 255 and 10 make one packet of 265 bytes,
        // and the 2 after it makes a packet of its own.
        BufferedExtractorInput input = new BufferedExtractorInput(page(new int[] {255, 10, 2}, body.toByteArray()));
        OggPacketReader reader = new OggPacketReader();

        assertTrue(reader.readPacket(input));
        assertEquals(265, reader.packetBuffer.limit);
        assertArrayEquals(first, Arrays.copyOf(reader.packetBuffer.data, 265));
        assertTrue(reader.readPacket(input));
        assertArrayEquals(second, Arrays.copyOf(reader.packetBuffer.data, reader.packetBuffer.limit));
        // Nothing is left after the second packet, so the call reports no packet.
        assertFalse(reader.readPacket(input));
    }
}
