/*
 * One method that registers a listener for the source's transfers.
 */
package unnamed;

/** A data source that reports its transfers to listeners. */
public interface TransferSource {
    void addTransferListener(TransferListener transferListener);
}
