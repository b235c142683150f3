package unnamed;

/** Told of a data source's transfers; NetworkBandwidthMeter is the one the trackers use. */
public interface TransferListener {
}
