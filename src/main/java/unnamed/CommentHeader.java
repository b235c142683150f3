/*
 * The result of DebugLog.readCommentHeader, holding the vendor string and the comments in header
 * order.
 */
package unnamed;

/** A Vorbis comment header: the encoder's vendor string and the comments. */
public final class CommentHeader {
    public final String vendor;
    public final String[] comments;

    public CommentHeader(String vendor, String[] comments) {
        this.vendor = vendor;
        this.comments = comments;
    }
}
