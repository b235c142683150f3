/*
 * Builds card reader frames from int values, and checks and reads frames that are received;
 * construction and validation share lrc.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * A card reader frame: STX, text, ETX, then the LRC (the XOR of the bytes after STX up to ETX).
 */
public class Frame {

    public static final int STX = 2;
    public static final int ETX = 3;

    public final byte[] bytes;

    /** The frame's bytes; with computeLrc the last one is replaced by the LRC. */
    public Frame(boolean computeLrc, int... values) {
        bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        if (computeLrc && bytes.length > 1) {
            // The LRC covers indices 1 to length-2, ETX included: 02 30 31 03 00 becomes 02 30 31
            // 03 02, since 0x30^0x31^0x03 is 0x02.
            bytes[bytes.length - 1] = lrc(bytes, bytes.length - 1);
        }
    }

    static byte lrc(byte[] data, int end) {
        byte lrc = 0;
        for (int i = 1; i < end; i++) {
            lrc ^= data[i];
        }
        return lrc;
    }

    /** True when the LRC matches the bytes before it. */
    public boolean isValid() {
        // Also requires STX first and ETX second to last; the shortest frame that passes is 02 03
        // 03.
        return bytes.length > 2 && bytes[0] == STX && bytes[bytes.length - 2] == ETX
                && bytes[bytes.length - 1] == lrc(bytes, bytes.length - 1);
    }

    /** The text between STX and ETX. */
    public String text() {
        // Skips STX and the last two bytes, and a frame of one or two bytes gives an empty string;
        // ISO-8859-1 maps each byte to one character.
        return new String(bytes, 1, Math.max(0, bytes.length - 3), StandardCharsets.ISO_8859_1);
    }
}
