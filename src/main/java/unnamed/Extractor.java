/*
 * Callers loop on read while it returns 0 and stop at -1, as read's contract states.
 */
package unnamed;

/** Reads a container format from an input into an output. */
public interface Extractor {
    boolean sniff(ExtractorInput input);

    void init(ExtractorOutput output);

    /** Reads from the input; returns 0 to go on and -1 at the end of the input. */
    int read(ExtractorInput input, FlagBuilder output);

    void seek(long position, long timeUs);

    void release();
}
