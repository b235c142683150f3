/*
 * Combines logging of key tokens and exceptions with parsing of Opus and Vorbis headers. The Opus
 * helpers turn a TOC byte into a packet duration and turn an identification header into decoder
 * initialization data. The Vorbis helpers read a comment header's length-prefixed strings and turn
 * the KEY=value comments into metadata entries.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/** Logs hidden messages: each key's token (its digits) stands for the text, which is not decoded. */
public class DebugLog {

    public static void write(long key, AppLogger logger) {
        // write and log are identical: both log the key's decimal digits at debug level.
        logger.debug(Long.toString(key));
    }

    public static void log(long key, AppLogger logger) {
        logger.debug(Long.toString(key));
    }

    public static void logError(long key, StringBuilder sb, Exception e) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            // The key and exception are appended to the caller's builder, so its earlier contents
            // prefix the message and remain in it afterward. Nothing is built unless SEVERE is
            // loggable.
            AppLogger.error(sb.append(key).append(e).toString());
        }
    }

    /** Frame durations in microseconds of the SILK-only Opus configurations, by config % 4. */
    private static final int[] SILK_FRAME_DURATIONS_US = {10000, 20000, 40000, 60000};

    /**
     * The duration in microseconds of an Opus packet (RFC 6716 3.1): the frame duration that the
     * TOC byte's configuration gives, times its frame count, which code 3 keeps in the next byte.
     */
    public static long packetDurationUs(byte toc, byte frameCountByte) {
        // The top five bits give a config from 0 to 31; masking with 0xFF keeps a negative byte's
        // sign bits out of the shift.
        int config = (toc & 0xFF) >> 3;
        int frameDurationUs;
        if (config < 12) {
            frameDurationUs = SILK_FRAME_DURATIONS_US[config & 3];
        } else if (config < 16) {
            frameDurationUs = (config & 1) == 0 ? 10000 : 20000;
        } else {
            // Configs 16 to 31 double from 2500 µs: config & 3 of 0, 1, 2 or 3 gives 2.5, 5, 10 or
            // 20 ms; e.g. toc 0xFC is config 31, so 20000 µs.
            frameDurationUs = 2500 << (config & 3);
        }
        int code = toc & 3;
        // e.g. toc 0x03 is config 0 (10 ms) with code 3, so a count byte of 0x05 gives 5 frames.
        int frames = code == 0 ? 1 : code == 3 ? frameCountByte & 0x3F : 2;
        // The long cast comes before the multiply; the largest case, 63 frames of 60 ms, is
        // 3780000 µs.
        return (long) frames * frameDurationUs;
    }

    /**
     * The Opus decoder's initialization data: the identification header, then its pre-skip and the
     * 80 ms seek pre-roll as nanoseconds in native byte order. The pre-skip counts 48 kHz samples.
     */
    public static ArrayList buildInitializationData(byte[] header) {
        // Bytes 10 and 11 hold the pre-skip, little endian; a header shorter than 12 bytes throws
        // ArrayIndexOutOfBoundsException.
        int preSkip = ((header[11] & 0xFF) << 8) | (header[10] & 0xFF);
        ArrayList data = new ArrayList(3);
        // The header array itself is added, not a copy.
        data.add(header);
        // Multiplying as a long before dividing avoids int overflow; e.g. a pre-skip of 312 gives
        // 312 × 1000000000 / 48000 = 6500000 ns.
        data.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(preSkip * 1000000000L / 48000).array());
        // 80000000 ns is the fixed 80 ms pre-roll.
        data.add(ByteBuffer.allocate(8).order(ByteOrder.nativeOrder()).putLong(80000000L).array());
        return data;
    }

    /**
     * Reads a Vorbis comment header: vendor string, then the comments, each length-prefixed
     * (little endian). hasPacketHeader expects packet type 3 and "vorbis" first, hasFramingBit a
     * set framing bit last.
     */
    public static CommentHeader readCommentHeader(ParsableBuffer buffer, boolean hasPacketHeader, boolean hasFramingBit) throws ParserException {
        // Because of short-circuit evaluation, the six-byte identifier is read only when the type
        // byte is 3.
        if (hasPacketHeader && (buffer.readUnsignedByte() != 3 || !"vorbis".equals(buffer.readString(6)))) {
            throw new ParserException("expected a Vorbis comment header");
        }
        // The vendor's length comes first, then the vendor string, then the comment count.
        String vendor = buffer.readString(buffer.readLittleEndianUnsignedIntToInt());
        String[] comments = new String[buffer.readLittleEndianUnsignedIntToInt()];
        // A count of zero leaves an empty array and goes straight to the framing check.
        for (int i = 0; i < comments.length; i++) {
            comments[i] = buffer.readString(buffer.readLittleEndianUnsignedIntToInt());
        }
        // Only the lowest bit of the final byte is tested.
        if (hasFramingBit && (buffer.readUnsignedByte() & 1) == 0) {
            throw new ParserException("framing bit expected to be set");
        }
        return new CommentHeader(vendor, comments);
    }

    /** The KEY=value comments as metadata entries, or null when there are none. */
    public static EntryList parseMetadata(List comments) {
        ArrayList<VorbisComment> entries = new ArrayList<>();
        for (Object comment : comments) {
            // Each element is cast to String, so a non-string comment throws ClassCastException.
            String text = (String) comment;
            int separator = text.indexOf('=');
            // This drops comments with no '=' and those starting with '=', which would have an
            // empty key. Only the first '=' splits, so "ARTIST=Foo" gives ARTIST and Foo, and
            // "a=b=c" gives a and b=c.
            if (separator > 0) {
                entries.add(new VorbisComment(text.substring(0, separator), text.substring(separator + 1)));
            }
        }
        // Null, not an empty EntryList, comes back when nothing qualifies, including for an empty
        // input list.
        return entries.isEmpty() ? null : new EntryList(entries);
    }
}
