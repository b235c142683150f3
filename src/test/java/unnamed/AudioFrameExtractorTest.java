/*
 * Checks that the audio extractor recognises an AC-3 stream behind an ID3 tag and emits one timed
 * sample per frame. sniff is tried first. Then init wires an ExtractorOutput whose track records
 * formats and sample times and skips the sample bytes. Finally read is called until it returns -1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFrameExtractorTest {

    /** An ID3 tag with a 5-byte body, then four 48 kHz stereo AC-3 frames of 40 kbit/s: 160 bytes. */
    private static byte[] stream() {
        // The ID3 header is ten bytes and its size byte at index 9 says 5, so the frames start at
        // offset 15 and each is 160 bytes long. All bytes not set below stay zero.
        byte[] data = new byte[15 + 4 * 160];
        data[0] = 'I';
        data[1] = 'D';
        data[2] = '3';
        data[3] = 4;
        data[9] = 5;
        for (int frame = 0; frame < 4; frame++) {
            int start = 15 + frame * 160;
            data[start] = 0x0B;
            data[start + 1] = 0x77;
            data[start + 4] = 0x02;
            data[start + 5] = 0x40;
            data[start + 6] = 0x40;
        }
        return data;
    }

    @Test
    public void sniffsAc3AfterAnId3TagAndReadsItsFrames() {
        AudioFrameExtractor extractor = new AudioFrameExtractor();
        assertTrue(extractor.sniff(new BufferedExtractorInput(stream())));
        // Sixty-four zero bytes are not taken for AC-3, so sniff must refuse them.
        assertFalse(new AudioFrameExtractor().sniff(new BufferedExtractorInput(new byte[64])));

        List<Attachment> formats = new ArrayList<>();
        List<Long> sampleTimesUs = new ArrayList<>();
        extractor.init(new ExtractorOutput() {
            @Override
            public StreamOutput track(int id, int type) {
                return new StreamOutput() {
                    @Override
                    public void format(Attachment format) {
                        formats.add(format);
                    }

                    @Override
                    public void sampleData(ParsableBuffer data, int length, int sampleDataPart) {
                        // The sample bytes are passed over without being kept; only their times
                        // are checked.
                        data.skipBytes(length);
                    }

                    @Override
                    public void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] cryptoData) {
                        sampleTimesUs.add(timeUs);
                    }
                };
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekTo(SeekPoint seekPoint) {
            }
        });
        // Reading starts from a new input at the start of the stream, not from the one sniff used.
        BufferedExtractorInput input = new BufferedExtractorInput(stream());
        while (extractor.read(input, new FlagBuilder()) != -1) {
        }

        assertEquals(48000, formats.get(0).sampleRate);
        // 1536 samples at 48 kHz last 32 ms.
        assertEquals(List.of(0L, 32000L, 64000L, 96000L), sampleTimesUs);
    }
}
