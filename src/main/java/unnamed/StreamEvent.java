/*
 * An immutable pair of a MediaStream and its integer id, both fixed at construction and exposed
 * through getters.
 */
package unnamed;

/**
 * A session event that may bring a stream, under its id.
 */
public class StreamEvent {
    public final MediaStream stream;
    public final int streamId;

    public StreamEvent(MediaStream stream, int streamId) {
        this.stream = stream;
        this.streamId = streamId;
    }

    public MediaStream getStream() {
        return stream;
    }

    public int getStreamId() {
        return streamId;
    }
}
