package unnamed;

import java.io.EOFException;

public final class OggPacketReader {
    public final OggPageHeader pageHeader = new OggPageHeader();
    /**
     * 65025 is 255 × 255, the largest payload one Ogg page can carry. ensureCapacity grows the
     * buffer for packets that span pages.
     */
    public final ParsableBuffer packetBuffer = new ParsableBuffer(0, new byte[65025]);
    public int segmentIndex = -1;
    public int lacingIndex;
    public boolean continuedPacket;

    /**
     * Sums lacing values until one below 255 ends the packet or the page runs out of segments.
     * lacingIndex ends as the number of segments used. For example, laces 255, 255, 10 give 520
     * bytes over 3 segments.
     */
    public final int readLacingLength(int start) {
        this.lacingIndex = 0;
        int length = 0;
        int lacingValue;
        do {
            int lacingIndex = this.lacingIndex + start;
            OggPageHeader oggPageHeader = this.pageHeader;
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
        // After a complete packet has been returned, the next call starts a new, empty packet.
        if (this.continuedPacket) {
            this.continuedPacket = false;
            this.packetBuffer.reset(0);
        }
        while (!this.continuedPacket) {
            if (this.segmentIndex < 0) {
                // Returns false at end of input or when no page header can be read.
                if (!this.pageHeader.skipToNextPage(input, -1L) || !this.pageHeader.populate(input, true)) {
                    return false;
                }
                OggPageHeader oggPageHeader = this.pageHeader;
                int i = oggPageHeader.headerSize;
                int lacingLength = 0;
                // Header flag 1 marks a page that continues a packet from the previous page. With
                // nothing buffered, those continuation bytes are skipped along with the header.
                if ((oggPageHeader.type & 1) == 1) {
                    ParsableBuffer audioBuffer = this.packetBuffer;
                    if (audioBuffer.limit == 0) {
                        i += readLacingLength(0);
                        lacingLength = this.lacingIndex;
                    }
                }

                try {
                    if (false) {
                        throw (EOFException) null;
                    }
                    input.skipFully(i);
                    // Reading resumes at the first segment after any skipped continuation.
                    this.segmentIndex = lacingLength;
                } catch (EOFException e) {
                    return false;
                }
            }

            int length = readLacingLength(this.segmentIndex);
            int offset = this.segmentIndex + this.lacingIndex;
            if (length > 0) {
                ParsableBuffer audioBuffer2 = this.packetBuffer;
                audioBuffer2.ensureCapacity(audioBuffer2.limit + length);
                ParsableBuffer audioBuffer3 = this.packetBuffer;
                byte[] data = audioBuffer3.data;
                int bytesRead = audioBuffer3.limit;

                try {
                    if (false) {
                        throw (EOFException) null;
                    }
                    input.readFully(data, bytesRead, length, false);
                    ParsableBuffer audioBuffer4 = this.packetBuffer;
                    audioBuffer4.setLimit(audioBuffer4.limit + length);
                    // A last lacing value below 255 completes the packet. A value of 255 means the
                    // packet continues on the next page.
                    this.continuedPacket = this.pageHeader.laces[offset + (-1)] != 255;
                } catch (EOFException e2) {
                    return false;
                }
            }

            // Setting -1 makes the next iteration read a new page.
            if (offset == this.pageHeader.segmentCount) {
                offset = -1;
            }
            this.segmentIndex = offset;
        }

        return true;
    }
}
