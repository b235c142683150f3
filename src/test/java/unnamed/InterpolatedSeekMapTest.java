/*
 * Checks that the map brackets a time by its table entries and maps a position back to a time.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterpolatedSeekMapTest {

    @Test
    public void givesTheTablePointsAroundATime() {
        InterpolatedSeekMap seekMap = new InterpolatedSeekMap(
                new long[] {0L, 1000000L, 2000000L}, new long[] {100L, 5000L, 9000L}, 2500000L, 12000L, 128000);

        // 1.5 s lies between the entries at 1 s and 2 s, so those two points are returned.
        TimePointPair points = seekMap.getSeekPoints(1500000L);

        assertEquals(1000000L, points.first.timeUs);
        assertEquals(5000L, points.first.position);
        assertEquals(2000000L, points.second.timeUs);
        assertEquals(9000L, points.second.position);
        // 6000 lies between positions 5000 and 9000, yet the time expected is the lower entry's 1
        // s.
        assertEquals(1000000L, seekMap.getTimeUs(6000L));
    }
}
