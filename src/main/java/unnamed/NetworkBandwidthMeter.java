/*
 * The fields hold the estimator's working state. notifyBandwidthSample gives one sample's elapsed
 * time, byte count and current estimate to every registered listener, in registration order.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Estimates the network bit rate from the transfers that AbstractTransferTracker reports: the
 * weighted median of the recent samples.
 */
public final class NetworkBandwidthMeter implements TransferListener {
    /** Told of each bandwidth sample. */
    public interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);
    }

    public final Clock clock;
    public final SlidingPercentile slidingPercentile = new SlidingPercentile(2000);
    /**
     * Copy-on-write, so a listener can add or remove listeners from its callback without
     * disturbing the loop that is running.
     */
    public final CopyOnWriteArrayList<EventListener> eventListeners = new CopyOnWriteArrayList<>();
    public int streamCount;
    public long sampleStartTimeMs;
    public long sampleBytesTransferred;
    public long totalElapsedTimeMs;
    public long totalBytesTransferred;
    public long bitrateEstimate;

    public NetworkBandwidthMeter(Clock clock) {
        this.clock = clock;
    }

    /**
     * Iterates over a snapshot of the list; a listener that throws stops delivery to the listeners
     * after it.
     */
    public void notifyBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        for (EventListener listener : eventListeners) {
            listener.onBandwidthSample(elapsedMs, bytesTransferred, bitrateEstimate);
        }
    }
}
