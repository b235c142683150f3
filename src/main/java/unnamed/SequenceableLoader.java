/*
 * The contract for a loader that is asked to continue loading and reports its buffered and
 * next-load positions in microseconds.
 */
package unnamed;

/** A loader that loads media in order and reports how far it has got (Long.MIN_VALUE at the end). */
public interface SequenceableLoader {
    boolean isLoading();

    long getBufferedPositionUs();

    boolean continueLoading(LoadingInfo loadingInfo);

    long getNextLoadPositionUs();

    void reevaluateBuffer(long positionUs);
}
