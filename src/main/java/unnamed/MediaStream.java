/*
 * Holds a stream's MIME type, fixed at construction.
 */
package unnamed;

/**
 * A media stream of a session.
 */
public class MediaStream {
    public final String mimeType;

    public MediaStream(String mimeType) {
        this.mimeType = mimeType;
    }
}
