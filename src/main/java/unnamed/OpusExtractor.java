/*
 * Ogg stream reader for Opus audio. readHeaders recognises the identification and comment header
 * packets by their eight-byte signatures; it builds the audio format from the first and merges the
 * second's metadata into it. readGranule turns each packet's duration into a sample count at the
 * stored sample rate. tagsRead lets the comment header apply only once, until reset is called with
 * headerRead true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;

public final class OpusExtractor extends OggStreamReader {
    public static final byte[] opusHeadMagic = {79, 112, 117, 115, 72, 101, 97, 100};
    public static final byte[] opusTagsMagic = {79, 112, 117, 115, 84, 97, 103, 115};
    public boolean tagsRead;

    public static boolean peekMatches(ParsableBuffer buffer, byte[] signature) {
        if (buffer.bytesLeft() < signature.length) {
            return false;
        }
        // The bytes are copied out and the position is restored, so the buffer stays where it was
        // whether or not the signature matches.
        int position = buffer.position;
        byte[] peeked = new byte[signature.length];
        buffer.readBytes(0, peeked, signature.length);
        buffer.setPosition(position);
        return Arrays.equals(peeked, signature);
    }

    @Override
    public final long readGranule(ParsableBuffer buffer) {
        byte[] data = buffer.data;
        long durationUs = DebugLog.packetDurationUs(data[0], data.length > 1 ? data[1] : (byte) 0);
        // Example: a 20000 µs packet at 48000 Hz gives 48000 * 20000 / 1000000 = 960 samples.
        return sampleRate * durationUs / 1000000L;
    }

    @Override
    public final boolean readHeaders(ParsableBuffer buffer, long position, SetupData setupData) throws ParserException {
        if (peekMatches(buffer, opusHeadMagic)) {
            byte[] header = Arrays.copyOf(buffer.data, buffer.limit);
            // Byte 9 of the header, read as unsigned, gives the channel count.
            int channelCount = header[9] & 255;
            ArrayList initializationData = DebugLog.buildInitializationData(header);
            // If a format already exists, the header is accepted without rebuilding it.
            if (setupData.format != null) {
                return true;
            }
            RequestBuilder requestBuilder = new RequestBuilder();
            requestBuilder.sampleMimeType = MimeTypeUtil.normalize("audio/opus");
            requestBuilder.channelCount = channelCount;
            // The sample rate is fixed at 48000 whatever the header says, and it is copied to
            // sampleRate for readGranule.
            requestBuilder.sampleRate = 48000;
            requestBuilder.initializationData = initializationData;
            setupData.format = new Attachment(requestBuilder);
            this.sampleRate = requestBuilder.sampleRate;
            return true;
        }
        // A packet that matches neither signature returns false, and at that point a format must
        // already exist.
        if (!peekMatches(buffer, opusTagsMagic)) {
            Assertions.checkNotNull(setupData.format);
            return false;
        }
        Assertions.checkNotNull(setupData.format);
        if (this.tagsRead) {
            return true;
        }
        this.tagsRead = true;
        // Skips the eight signature bytes before the comment header is read.
        buffer.skipBytes(8);
        EntryList entryList = DebugLog.parseMetadata(ImmutableList.copyOfArray(DebugLog.readCommentHeader(buffer, false, false).comments));
        if (entryList == null) {
            return true;
        }
        RequestBuilder requestBuilder = setupData.format.buildUpon();
        // The parsed entries come first, followed by any metadata the format already had.
        requestBuilder.metadata = entryList.concat(setupData.format.metadata);
        setupData.format = new Attachment(requestBuilder);
        return true;
    }

    @Override
    public final void reset(boolean headerRead) {
        super.reset(headerRead);
        if (headerRead) {
            this.tagsRead = false;
        }
    }
}
