/*
 * Checks that a tracker's transfer events reach a bandwidth meter and become one bitrate estimate.
 * An empty anonymous subclass makes the abstract tracker usable, the meter reads Robolectric's
 * elapsed-realtime clock, and a listener on the meter records each estimate it publishes.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AbstractTransferTrackerTest {

    @Test
    public void measuresANetworkTransferIntoABitrateEstimate() {
        AbstractTransferTracker tracker = new AbstractTransferTracker(true) {};
        NetworkBandwidthMeter meter = new NetworkBandwidthMeter(SystemClock::elapsedRealtime);
        List<Long> estimates = new ArrayList<>();
        meter.eventListeners.add((elapsedMs, bytesTransferred, bitrateEstimate) -> estimates.add(bitrateEstimate));
        tracker.addTransferListener(meter);

        tracker.transferStarted(new DataSpec(0));
        tracker.bytesTransferred(600000);
        // Under Robolectric this sleep moves the clock forward, so the transfer lasts one second:
        // 600000 bytes × 8 bits / 1 s gives 4800000.
        SystemClock.sleep(1000L);
        tracker.transferEnded();

        // 600000 bytes in one second are 4.8 Mbit/s.
        assertEquals(4800000L, meter.bitrateEstimate);
        assertEquals(List.of(4800000L), estimates);
        // Once transferEnded has run, the meter's stream count is back to zero, so each start is
        // paired with an end.
        assertEquals(0, meter.streamCount);
    }
}
