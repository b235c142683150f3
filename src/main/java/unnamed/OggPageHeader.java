/*
 * Both methods only peek through ExtractorInput and then reset the peek position. The read
 * position moves only when skipToNextPage skips bytes. One scratch buffer is reused for the
 * pattern check, the 27 fixed bytes and the lacing values. populate leaves the page's type,
 * segment count, header size and lace values in the public fields.
 */
package unnamed;

import java.io.EOFException;

/** The header of an Ogg page: the "OggS" capture pattern, 27 fixed bytes and the lacing values. */
public final class OggPageHeader {
    /** "OggS" read as an unsigned int. */
    private static final long CAPTURE_PATTERN = 0x4F676753L;

    /**
     * 255 bytes holds the largest lacing table, since the segment count is one unsigned byte, and
     * also holds the 27 fixed bytes.
     */
    private final ParsableBuffer scratch = new ParsableBuffer(255);
    public final int[] laces = new int[255];
    public int type;
    public int segmentCount;
    public int headerSize;

    /**
     * Skips bytes until the input is at a capture pattern, before limit when it is not -1. Returns
     * false when none is found.
     */
    public boolean skipToNextPage(ExtractorInput input, long limit) throws ParserException {
        try {
            // With a limit, at least five bytes must remain before it; for example, position 96
            // with limit 100 ends the search.
            while (limit == -1L || input.getPosition() + 4 < limit) {
                scratch.reset(4);
                // Passing true lets a clean end of input return false instead of throwing, which
                // ends the search.
                if (!input.peekFully(scratch.data, 0, 4, true)) {
                    break;
                }
                // Undoes the peek so the next peek, or the skip below, starts from the read
                // position.
                input.resetPeekPosition();
                if (scratch.readUnsignedInt() == CAPTURE_PATTERN) {
                    return true;
                }
                // Moves one byte at a time, so a pattern starting at any offset is found.
                input.skipFully(1);
            }
        } catch (EOFException e) {
            // Input that ends partway through a peek counts as no page found.
            input.resetPeekPosition();
        }
        return false;
    }

    /**
     * Peeks the page header at the read position. Returns false when it is cut short or is no
     * page; with quiet, also for an unknown stream structure version, which otherwise throws.
     */
    public boolean populate(ExtractorInput input, boolean quiet) throws ParserException {
        // Cleared first, so any early return leaves zeros rather than the previous page's values.
        type = 0;
        segmentCount = 0;
        headerSize = 0;
        try {
            scratch.reset(27);
            // The 27 fixed bytes are the 4-byte pattern, the version byte, the type byte, 20
            // skipped bytes and the segment count.
            if (!input.peekFully(scratch.data, 0, 27, quiet) || scratch.readUnsignedInt() != CAPTURE_PATTERN) {
                return false;
            }
            if (scratch.readUnsignedByte() != 0) {
                if (quiet) {
                    return false;
                }
                throw new ParserException("unsupported bit stream revision");
            }
            type = scratch.readUnsignedByte();
            // Granule position, stream serial number, page sequence number and checksum.
            scratch.skipBytes(20);
            int count = scratch.readUnsignedByte();
            // Reuses the scratch array for the lacing table; count is at most 255, so the array
            // never grows here.
            scratch.reset(count);
            if (!input.peekFully(scratch.data, 0, count, quiet)) {
                return false;
            }
            for (int i = 0; i < count; i++) {
                laces[i] = scratch.readUnsignedByte();
            }
            segmentCount = count;
            // For example, three segments give a 30-byte header.
            headerSize = 27 + count;
            return true;
        } catch (EOFException e) {
            if (quiet) {
                return false;
            }
            throw new ParserException("Ogg page header cut short");
        } finally {
            // Runs on every exit, including exceptions, so populate never leaves the input partway
            // through a peek.
            input.resetPeekPosition();
        }
    }
}
