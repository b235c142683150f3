/*
 * Checks that the merged stream reports the lowest buffered position of the loaders that count for
 * it and the lowest next load position of all live loaders. The stub loaders return fixed
 * positions and never load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class MergingSampleStreamTest {

    /**
     * Returns a loader stub that never loads and reports the two given positions unchanged.
     */
    private static SequenceableLoader loader(long bufferedPositionUs, long nextLoadPositionUs) {
        return new SequenceableLoader() {
            @Override
            public boolean isLoading() {
                return false;
            }

            @Override
            public long getBufferedPositionUs() {
                return bufferedPositionUs;
            }

            @Override
            public boolean continueLoading(LoadingInfo loadingInfo) {
                return false;
            }

            @Override
            public long getNextLoadPositionUs() {
                return nextLoadPositionUs;
            }

            @Override
            public void reevaluateBuffer(long positionUs) {
            }
        };
    }

    @Test
    public void reportsTheMinimumPositionsOfItsLoaders() {
        // An audio, a video and a text loader; one that has ended is left out. Only the audio and
        // video loaders decide the buffered position, all of them the next load position.
        MergingSampleStream stream = new MergingSampleStream(
                List.of(loader(500L, 900L), loader(800L, 700L), loader(300L, 200L), loader(Long.MIN_VALUE, Long.MIN_VALUE)),
                List.of(List.of(1), List.of(2), List.of(3), List.of(1)));

        // The ended loader reports Long.MIN_VALUE, which would win any minimum if it were counted,
        // and the text loader's 300 is lower than 500 too.
        assertEquals(500L, stream.getBufferedPositionUs());
        // 200 is the text loader's value, lower than the audio and video loaders' 900 and 700.
        assertEquals(200L, stream.getNextLoadPositionUs());
    }
}
