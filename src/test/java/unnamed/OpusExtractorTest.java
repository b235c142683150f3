/*
 * Checks how the Opus extractor reads its headers. readHeaders returns true for the identification
 * and comment headers and false for the first audio packet. It fills the format with the channel
 * count, the fixed 48 kHz rate, the pre-skip as initialization data and the tags as metadata.
 * readGranule gives the sample count of an audio packet from its first byte.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpusExtractorTest {

    /** "OpusHead", version 1, 2 channels, pre-skip 312, 44.1 kHz input, no gain, mapping 0. */
    private static final byte[] ID_HEADER = {
        'O', 'p', 'u', 's', 'H', 'e', 'a', 'd', 1, 2, 0x38, 0x01, 0x44, (byte) 0xAC, 0, 0, 0, 0, 0
    };

    @Test
    public void readsChannelCountAndPreSkipFromTheIdentificationHeader() throws Exception {
        OpusExtractor extractor = new OpusExtractor();
        SetupData setup = new SetupData(25, false);

        // True here means the packet was a header.
        assertTrue(extractor.readHeaders(new ParsableBuffer(ID_HEADER), 0L, setup));

        Attachment format = setup.format;
        assertEquals(2, format.channelCount);
        // Opus always decodes at 48 kHz, whatever input rate the header names.
        assertEquals(48000, format.sampleRate);
        assertEquals("audio/opus", format.sampleMimeType);
        // 312 samples at 48 kHz are 6.5 ms.
        byte[] preSkip = (byte[]) format.initializationData.get(1);
        // The pre-skip is stored as a native-order long in nanoseconds: 312 / 48000 s is 6,500,000
        // ns.
        assertEquals(6500000L, ByteBuffer.wrap(preSkip).order(ByteOrder.nativeOrder()).getLong());
        // A 20 ms CELT frame (config 31, code 0) is 960 samples at 48 kHz.
        assertEquals(960L, extractor.readGranule(new ParsableBuffer(new byte[] {(byte) 0xF8})));
    }

    @Test
    public void addsTheTagsToTheFormatAsMetadata() throws Exception {
        OpusExtractor extractor = new OpusExtractor();
        SetupData setup = new SetupData(25, false);
        extractor.readHeaders(new ParsableBuffer(ID_HEADER), 0L, setup);
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        // The comment header is the magic word, the vendor string, a little-endian count of 2,
        // then the comment strings.
        tags.writeBytes("OpusTags".getBytes(StandardCharsets.US_ASCII));
        writeString(tags, "encoder");
        tags.writeBytes(new byte[] {2, 0, 0, 0});
        writeString(tags, "TITLE=Kiosk");
        // An entry without '=' is dropped, which is why only one metadata entry is expected.
        writeString(tags, "no separator");

        assertTrue(extractor.readHeaders(new ParsableBuffer(tags.toByteArray()), 0L, setup));

        EntryList metadata = setup.format.metadata;
        assertEquals(1, metadata.entries.length);
        assertEquals(new VorbisComment("TITLE", "Kiosk"), metadata.entries[0]);
        // An audio packet after the headers returns false, which ends header reading.
        assertFalse(extractor.readHeaders(new ParsableBuffer(new byte[] {(byte) 0xF8}), 0L, setup));
    }

    private static void writeString(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Each string is written with a 32-bit little-endian length in front, as the comment
        // header layout requires.
        out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length).array());
        out.writeBytes(bytes);
    }
}
