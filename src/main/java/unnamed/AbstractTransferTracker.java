/*
 * Reports each transfer's progress to registered listeners, each of which must be a
 * NetworkBandwidthMeter, so they can estimate bandwidth. Calls must run in the order
 * transferStarted, then bytesTransferred for each chunk, then transferEnded, because the DataSpec
 * stored at start is read by the later calls and cleared at the end. Each meter is updated under
 * its own lock, and only when this tracker was built with isNetwork true and the spec lacks flag
 * 8. A meter counts open streams, so its sample clock starts with the first concurrent stream and
 * every end closes one sample.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;

public abstract class AbstractTransferTracker implements TransferSource {
    public final ArrayList listeners = new ArrayList(1);
    public final boolean isNetwork;
    public DataSpec dataSpec;
    /**
     * Tracks listeners.size(); every loop is bounded by this count, not by the list.
     */
    public int listenerCount;

    public AbstractTransferTracker(boolean isNetwork) {
        this.isNetwork = isNetwork;
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        // Dereferences the listener, so a null argument fails here with a NullPointerException
        // before anything is stored.
        transferListener.getClass();
        ArrayList arrayList = this.listeners;
        // Duplicates are ignored, which keeps listenerCount equal to the number of distinct
        // listeners.
        if (arrayList.contains(transferListener)) {
            return;
        }
        arrayList.add(transferListener);
        this.listenerCount++;
    }

    public final void bytesTransferred(int bytesSent) {
        // Relies on transferStarted having stored the spec; the field is null before that call and
        // after transferEnded.
        DataSpec dataSpec = this.dataSpec;
        for (int i = 0; i < this.listenerCount; i++) {
            TransferListener listener = (TransferListener) this.listeners.get(i);
            boolean isNetwork = this.isNetwork;
            // Any listener that is not a NetworkBandwidthMeter makes this cast throw
            // ClassCastException.
            NetworkBandwidthMeter meter = (NetworkBandwidthMeter) listener;
            synchronized (meter) {
                // Only network transfers without flag 8 are measured.
                if (isNetwork && (dataSpec.flags & 8) != 8) {
                    meter.sampleBytesTransferred += (long) bytesSent;
                }
            }
        }
    }

    public final void transferEnded() {
        DataSpec dataSpec = this.dataSpec;
        for (int i = 0; i < this.listenerCount; i++) {
            TransferListener listener = (TransferListener) this.listeners.get(i);
            boolean isNetwork = this.isNetwork;
            NetworkBandwidthMeter meter = (NetworkBandwidthMeter) listener;
            synchronized (meter) {
                if (isNetwork && (dataSpec.flags & 8) != 8) {
                    // Each end must match an earlier start that raised streamCount.
                    Assertions.checkState(meter.streamCount > 0);
                    meter.clock.getClass();
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    // The time since the sample began is truncated to an int of milliseconds.
                    int sampleElapsedTimeMs = (int) (elapsedRealtime - meter.sampleStartTimeMs);
                    meter.totalElapsedTimeMs += (long) sampleElapsedTimeMs;
                    long totalBytes = meter.totalBytesTransferred;
                    long sampleBytes = meter.sampleBytesTransferred;
                    meter.totalBytesTransferred = totalBytes + sampleBytes;
                    // A zero-length interval adds no rate sample and leaves the sample start and
                    // sample byte count unchanged.
                    if (sampleElapsedTimeMs > 0) {
                        // Bits per second, weighted by the square root of the sample size.
                        meter.slidingPercentile.addSample(sampleBytes * 8000.0F / sampleElapsedTimeMs, (int) Math.sqrt(sampleBytes));
                        // The estimate is published only after 2000 ms or 524288 bytes have
                        // accumulated in total, so early small samples do not set it.
                        if (meter.totalElapsedTimeMs >= 2000L || meter.totalBytesTransferred >= 524288L) {
                            meter.bitrateEstimate = (long) meter.slidingPercentile.getPercentile();
                        }
                        meter.notifyBandwidthSample(sampleElapsedTimeMs, meter.sampleBytesTransferred, meter.bitrateEstimate);
                        // The next sample starts now, so streams still open keep counting from
                        // this point.
                        meter.sampleStartTimeMs = elapsedRealtime;
                        meter.sampleBytesTransferred = 0L;
                    }
                    meter.streamCount--;
                }
            }
        }
        this.dataSpec = null;
    }

    /**
     * Dereferences every registered listener, failing on the first null one.
     */
    public final void requireListeners() {
        for (int i = 0; i < this.listenerCount; i++) {
            ((TransferListener) this.listeners.get(i)).getClass();
        }
    }

    public final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (int i = 0; i < this.listenerCount; i++) {
            TransferListener listener = (TransferListener) this.listeners.get(i);
            boolean isNetwork = this.isNetwork;
            NetworkBandwidthMeter meter = (NetworkBandwidthMeter) listener;
            synchronized (meter) {
                if (isNetwork && (dataSpec.flags & 8) != 8) {
                    // Only the first of several overlapping streams starts the clock; later ones
                    // join the running sample.
                    if (meter.streamCount == 0) {
                        meter.clock.getClass();
                        meter.sampleStartTimeMs = SystemClock.elapsedRealtime();
                    }
                    meter.streamCount++;
                }
            }
        }
    }
}
