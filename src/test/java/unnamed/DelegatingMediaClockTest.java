/*
 * Checks that the clock reports the delegate's position while useStandalone is false, and the
 * standalone clock's position once it is true.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DelegatingMediaClockTest {

    @Test
    public void switchesFromTheRendererClockToTheStandaloneClock() {
        // A one-element array lets the time-source lambda read a value the test can advance.
        long[] now = {1000L};
        DelegatingMediaClock clock = new DelegatingMediaClock(new ClockOwner() {}, () -> now[0]);
        clock.delegateClock = new PositionClock() {
            @Override
            public void setPlaybackParameters(PlaybackSettings playbackParameters) {
            }

            @Override
            public PlaybackSettings getPlaybackParameters() {
                return PlaybackSettings.DEFAULT;
            }

            @Override
            public long getPositionUs() {
                return 42000L;
            }

            @Override
            public boolean isSkippingSilence() {
                return true;
            }
        };
        // The standalone clock starts at 7000 µs while the source reads 1000.
        clock.standaloneClock.resetPosition(7000L);
        clock.standaloneClock.start();
        clock.useStandalone = false;
        assertEquals(42000L, clock.getPositionUs());

        clock.useStandalone = true;
        now[0] += 5L;

        // Five units of the source add 5000 µs to the 7000 it was reset to.
        assertEquals(12000L, clock.getPositionUs());
        // The delegate answers true here, so false shows the call no longer reaches it.
        assertEquals(false, clock.isSkippingSilence());
    }
}
