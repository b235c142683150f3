/*
 * Extracts audio frames from a stream in which each frame begins with the sync value 2935. sniff
 * first skips any ID3 tags at the start. It then needs four such frames in a row within 8192 bytes
 * of the first non-tag byte, using each header to jump to the next frame. init publishes one track
 * from frameReader, ends track output and sets one seek point. read then feeds chunks of up to
 * 2786 bytes to that reader until the input ends, and seek clears inputStarted and resets the
 * reader so timing restarts at zero.
 */
package unnamed;

public final class AudioFrameExtractor implements Extractor {

    private static final int MAX_PACKET_SIZE = 2786;
    /** "ID3" read as a 24-bit integer. */
    private static final int ID3_TAG = 0x494433;

    public final ParsableBuffer buffer = new ParsableBuffer(MAX_PACKET_SIZE);
    public final AudioElementaryReader frameReader;
    public boolean inputStarted;

    public AudioFrameExtractor() {
        frameReader = new AudioElementaryReader();
    }

    @Override
    public boolean sniff(ExtractorInput input) {
        BufferedExtractorInput peekInput = (BufferedExtractorInput) input;
        int startPos = 0;
        ParsableBuffer scratch = new ParsableBuffer(10);
        while (true) {
            peekInput.peekFully(scratch.data, 0, 10, false);
            scratch.setPosition(0);
            if (scratch.readUnsignedInt24() != ID3_TAG) {
                break;
            }
            scratch.skipBytes(3);
            // The synchsafe size counts only the tag body, so the 10-byte header is added: a tag
            // of size 1000 moves startPos by 1010.
            int length = scratch.readSynchsafeInt();
            startPos += 10 + length;
            peekInput.advancePeekPosition(length, false);
        }
        // The peek is rewound and moved to the first byte after the last tag.
        peekInput.peekPosition = 0;
        peekInput.advancePeekPosition(startPos, false);
        int headerPos = startPos;
        int validFrameCount = 0;
        while (true) {
            peekInput.peekFully(scratch.data, 0, 6, false);
            scratch.setPosition(0);
            int syncBits = scratch.readSyncWord();
            if (syncBits != 2935) {
                validFrameCount = 0;
                peekInput.peekPosition = 0;
                // On a mismatch the peek restarts from 0, one byte past the previous candidate,
                // and the frame count starts again, so all four frames must be consecutive.
                headerPos++;
                if (headerPos - startPos >= 8192) {
                    return false;
                }
                peekInput.advancePeekPosition(headerPos, false);
            } else {
                validFrameCount++;
                // Four consecutive sync frames are treated as a match.
                if (validFrameCount >= 4) {
                    return true;
                }
                byte[] frameData = scratch.data;
                // Frame size in bytes: when the top five bits of byte 5 exceed 10, it is the
                // 11-bit field from bytes 2 and 3 plus one, doubled, so a field of 383 gives 768;
                // otherwise Assertions.getFrameLength takes the two fields of byte 4.
                int frameSize = frameData.length < 6 ? -1
                        : (frameData[5] & 0xF8) >> 3 > 10
                        ? (((frameData[2] & 0x07) << 8 | frameData[3] & 0xFF) + 1) * 2
                        : Assertions.getFrameLength((frameData[4] & 0xC0) >> 6, frameData[4] & 0x3F);
                if (frameSize == -1) {
                    return false;
                }
                // Six header bytes were already peeked, so this lands on the next frame's start.
                peekInput.advancePeekPosition(frameSize - 6, false);
            }
        }
    }

    @Override
    public void init(ExtractorOutput output) {
        TrackIdGenerator idGenerator = new TrackIdGenerator(0, 1);
        frameReader.publish(output, idGenerator);
        output.endTracks();
        // The position value equals Long.MIN_VALUE + 1.
        output.seekTo(new SeekPoint(-9223372036854775807L));
    }

    @Override
    public int read(ExtractorInput input, FlagBuilder output) {
        ParsableBuffer buffer = this.buffer;
        // The limit keeps the reader to the bytes this read filled, which may be fewer than 2786.
        int bytesRead = ((BufferedExtractorInput) input).read(buffer.data, 0, MAX_PACKET_SIZE);
        if (bytesRead == -1) {
            return -1;
        }
        buffer.setPosition(0);
        buffer.setLimit(bytesRead);

        // Runs on the first read after construction or seek, so timestamps restart at zero there.
        if (!inputStarted) {
            frameReader.timeUs = 0;
            inputStarted = true;
        }

        frameReader.consume(buffer);

        return 0;
    }

    @Override
    public void seek(long position, long timeUs) {
        inputStarted = false;
        frameReader.reset();
    }

    @Override
    public void release() {
        // Do nothing.
    }
}
