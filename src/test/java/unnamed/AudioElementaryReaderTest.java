package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioElementaryReaderTest {

    @Test
    public void findsAnAc3SyncFrameAndReadsItsSampleRate() {
        List<Attachment> formats = new ArrayList<>();
        List<Integer> sampleSizes = new ArrayList<>();
        StreamOutput output = new StreamOutput() {
            @Override
            public void format(Attachment format) {
                formats.add(format);
            }

            @Override
            public void sampleData(ParsableBuffer data, int length, int sampleDataPart) {
                data.skipBytes(length);
            }

            @Override
            public void sampleMetadata(long timeUs, int flags, int size, int offset, byte[] cryptoData) {
                sampleSizes.add(size);
            }
        };
        ExtractorOutput extractorOutput = new ExtractorOutput() {
            @Override
            public StreamOutput track(int id, int type) {
                return output;
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekTo(SeekPoint seekPoint) {
            }
        };
        // Three bytes of noise, then a 44.1 kHz stereo frame of frmsizecod 0: 69 words.
        byte[] data = new byte[3 + 138];
        data[0] = 0x0B;
        data[1] = 0x12;
        data[3] = 0x0B;
        data[4] = 0x77;
        data[7] = 0x40;
        data[8] = 0x40;
        data[9] = 0x40;
        AudioElementaryReader reader = new AudioElementaryReader();
        reader.publish(extractorOutput, new SeekMap2(0, 1));
        reader.setStartTimeUs(0, 0L);

        reader.consume(new ParsableBuffer(data));

        assertEquals(1, formats.size());
        assertEquals(44100, formats.get(0).sampleRate);
        assertEquals(2, formats.get(0).channelCount);
        assertEquals("audio/ac3", formats.get(0).sampleMimeType);
        assertEquals(List.of(138), sampleSizes);
    }
}
