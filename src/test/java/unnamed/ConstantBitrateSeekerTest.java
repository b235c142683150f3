/*
 * Checks that the seeker maps a time to the frame boundaries on either side of it, and maps a
 * position back to its time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ConstantBitrateSeekerTest {

    @Test
    public void givesTheFramesAroundATime() {
        // 128 kbit/s is 16000 bytes a second; frames of 400 bytes from position 1000.
        ConstantBitrateSeeker seeker = new ConstantBitrateSeeker(100000L, 1000L, 128000, 400, false);

        // 1010000 µs is 16160 bytes into the data; that rounds down to 16000 at a 400-byte frame,
        // giving 17000 at 1 s and 17400 at 1.025 s.
        TimePointPair points = seeker.getSeekPoints(1010000L);

        assertEquals(17000L, points.first.position);
        assertEquals(1000000L, points.first.timeUs);
        assertEquals(17400L, points.second.position);
        assertEquals(1025000L, points.second.timeUs);
        assertEquals(1000000L, seeker.getTimeUs(17000L));
    }
}
