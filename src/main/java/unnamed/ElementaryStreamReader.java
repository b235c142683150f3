/*
 * Every method is void, so a caller gets no result back from any call.
 */
package unnamed;

/** Reads one elementary stream from the bytes handed to consume. */
public interface ElementaryStreamReader {
    void publish(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator);

    void consume(ParsableBuffer data);

    void setStartTimeUs(int flags, long timeUs);

    void onFlag(boolean flag);

    void reset();
}
