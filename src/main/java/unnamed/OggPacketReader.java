/*
 * Reassembles Ogg packets from the pages of an ExtractorInput into one growable buffer. When no
 * page is in progress, readPacket parses the next page header and skips it, then uses
 * readLacingLength to sum the lacing values that give the bytes of the current packet in this
 * page. A packet ends at a lacing value below 255 and may span pages. segmentIndex records where
 * the next packet starts within the current page, and -1 means a new page must be read.
 * packetComplete makes the next call clear the buffer before reading.
 */
package unnamed;

import java.io.EOFException;

public final class OggPacketReader {
    public final OggPageHeader pageHeader = new OggPageHeader();
    /**
     * 65025 = 255 * 255 is the most a single page's segments can hold.
     */
    public final ParsableBuffer packetBuffer = new ParsableBuffer(0, new byte[65025]);
    /**
     * Starts at -1 so the first call reads a page header.
     */
    public int segmentIndex = -1;
    public int lacingIndex;
    public boolean packetComplete;

    /**
     * Sums lacing values from start until one is below 255 or the page runs out, leaving in
     * lacingIndex how many were consumed; laces [255, 255, 10] from 0 give 520 with lacingIndex 3.
     */
    public final int readLacingLength(int start) {
        this.lacingIndex = 0;
        int length = 0;
        int lacingValue;
        do {
            int lacingIndex = this.lacingIndex + start;
            OggPageHeader oggPageHeader = this.pageHeader;
            // Stopping at the page end after a 255 means the packet continues on the next page.
            if (lacingIndex >= oggPageHeader.segmentCount) {
                break;
            }
            int[] laces = oggPageHeader.laces;
            int nextIndex = this.lacingIndex;

            this.lacingIndex = nextIndex + 1;
            lacingValue = laces[nextIndex + start];
            length += lacingValue;
        } while (lacingValue == 255);
        return length;
    }

    public final boolean readPacket(ExtractorInput input) throws ParserException {
        Assertions.checkArgument(input != null);
        // The previous call returned a whole packet, so a new one starts empty.
        if (this.packetComplete) {
            this.packetComplete = false;
            this.packetBuffer.reset(0);
        }
        while (!this.packetComplete) {
            if (this.segmentIndex < 0) {
                if (!this.pageHeader.skipToNextPage(input, -1L) || !this.pageHeader.populate(input, true)) {
                    // Returns false when no further page can be found or its header cannot be
                    // read.
                    return false;
                }
                OggPageHeader oggPageHeader = this.pageHeader;
                int bytesToSkip = oggPageHeader.headerSize;
                int lacingLength = 0;
                // A continued-packet page with an empty buffer carries the tail of a packet whose
                // start was never read, so those bytes are skipped together with the header.
                if ((oggPageHeader.type & 1) == 1) {
                    if (this.packetBuffer.limit == 0) {
                        bytesToSkip += readLacingLength(0);
                        lacingLength = this.lacingIndex;
                    }
                }

                try {
                    input.skipFully(bytesToSkip);
                    // The next read starts at the first lace after any skipped ones.
                    this.segmentIndex = lacingLength;
                } catch (EOFException e) {
                    return false;
                }
            }

            int length = readLacingLength(this.segmentIndex);
            // offset points at the lace after this packet's laces.
            int offset = this.segmentIndex + this.lacingIndex;
            if (length > 0) {
                this.packetBuffer.ensureCapacity(this.packetBuffer.limit + length);
                byte[] data = this.packetBuffer.data;
                int bytesRead = this.packetBuffer.limit;

                try {
                    input.readFully(data, bytesRead, length, false);
                    this.packetBuffer.setLimit(this.packetBuffer.limit + length);
                    // A final lace of 255 means the packet goes on past this page, so reading
                    // continues.
                    this.packetComplete = this.pageHeader.laces[offset - 1] != 255;
                } catch (EOFException e) {
                    return false;
                }
            }

            // When the page is used up, -1 makes the loop load the next page.
            if (offset == this.pageHeader.segmentCount) {
                offset = -1;
            }
            this.segmentIndex = offset;
        }

        return true;
    }
}
