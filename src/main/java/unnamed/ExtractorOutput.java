/*
 * track hands back a StreamOutput for each id and type requested.
 */
package unnamed;

/** Receives the tracks an extractor finds and how the stream can be sought. */
public interface ExtractorOutput {
    StreamOutput track(int id, int type);

    void endTracks();

    void seekTo(SeekPoint seekPoint);
}
