/*
 * Provides precondition checks that throw the matching unchecked exception, and parses AC-3 and
 * E-AC-3 sync frame headers from a BitBuffer into Ac3Header values. For classic AC-3 the parser
 * uses getFrameLength and the rate and channel tables; for E-AC-3 it computes size and bitrate
 * from the header fields. It also turns an object's public fields into nested maps, lists and
 * plain values, with toMap and toCodecValue calling each other until every value is one the codec
 * carries.
 */
package unnamed;

import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Argument and state checks, and the AC-3 sync frame helpers, shared by the media fragments. */
public final class Assertions {
    /** Whether the performance points that decoders report are ignored; null until decided once. */
    public static Boolean ignorePerformancePoints;

    /** AC-3 sample rates by fscod. */
    private static final int[] AC3_SAMPLE_RATES = {48000, 44100, 32000};
    /** Half sample rates of E-AC-3 by fscod2. */
    private static final int[] EAC3_HALF_SAMPLE_RATES = {24000, 22050, 16000};
    /** Audio blocks per E-AC-3 sync frame by numblkscod. */
    private static final int[] EAC3_BLOCKS = {1, 2, 3, 6};
    /** Full-range channels by acmod. */
    private static final int[] CHANNELS_BY_ACMOD = {2, 1, 2, 3, 3, 4, 4, 5};
    /** AC-3 bit rates in kbit/s by frmsizecod / 2. */
    private static final int[] AC3_BITRATES = {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384, 448, 512, 576, 640};

    private Assertions() {}

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, Object message) {
        if (!expression) {
            throw new IllegalArgumentException(String.valueOf(message));
        }
    }

    public static void checkState(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    /** Lower-case hexadecimal digits of the bytes, two a byte. */
    public static String formatBytes(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            // Shifting a negative byte extends its sign, so each nibble is masked to 0..15. For
            // example, -1 (0xFF) gives "ff" and 10 gives "0a".
            builder.append(Character.forDigit((value >> 4) & 0xF, 16)).append(Character.forDigit(value & 0xF, 16));
        }
        return builder.toString();
    }

    /**
     * Bytes in an AC-3 sync frame with the given fscod and frmsizecod, or -1 for a reserved code.
     * Frames hold 1536 samples, so 48 and 32 kHz give 4 and 6 bytes per kbit/s; at 44.1 kHz an odd
     * frmsizecod adds one 16-bit word.
     */
    public static int getFrameLength(int fscod, int frmsizecod) {
        int bitrateIndex = frmsizecod / 2;
        // An fscod of 3 or more, or a frmsizecod of 38 or more, falls outside the tables and gives
        // -1.
        if (fscod < 0 || fscod >= AC3_SAMPLE_RATES.length || frmsizecod < 0 || bitrateIndex >= AC3_BITRATES.length) {
            return -1;
        }
        int bitrate = AC3_BITRATES[bitrateIndex];
        switch (fscod) {
            case 0:
                return bitrate * 4;
            case 2:
                return bitrate * 6;
            default:
                // At 44.1 kHz the length in 16-bit words is bitrate*1536000/44100/16 rounded down,
                // plus one for an odd frmsizecod. For example, frmsizecod 10 (80 kbit/s) gives 174
                // words, or 348 bytes, and frmsizecod 11 gives 175 words, or 350 bytes. At 48 kHz
                // the same rate gives 320 bytes.
                return (bitrate * 1536000 / 44100 / 16 + (frmsizecod & 1)) * 2;
        }
    }

    /** Parses the header of an AC-3 or E-AC-3 sync frame, starting at its sync word. */
    public static Ac3Header parseAc3Header(BitBuffer data) {
        int start = data.bitPosition;
        // Skipping 40 bits reaches the 5-bit bsid in both syntaxes, and a bsid above 10 marks
        // E-AC-3. The reader then goes back to 16 bits past the start, just after the sync word,
        // to read the fields in order.
        data.skipBits(40);
        boolean enhanced = data.readBits(5) > 10;
        data.setPosition(start + 16);
        if (!enhanced) {
            data.skipBits(16);
            int fscod = data.readBits(2);
            int frmsizecod = data.readBits(6);
            data.skipBits(8);
            int acmod = data.readBits(3);
            // Some fields follow acmod only in certain modes: a center mix level for three front
            // channels (odd acmod other than 1), a surround mix level when bit 2 is set, and a
            // surround mode field for acmod 2. Each must be skipped to reach the LFE bit.
            if ((acmod & 1) != 0 && acmod != 1) {
                data.skipBits(2);
            }
            if ((acmod & 4) != 0) {
                data.skipBits(2);
            }
            if (acmod == 2) {
                data.skipBits(2);
            }
            int sampleRate = fscod < AC3_SAMPLE_RATES.length ? AC3_SAMPLE_RATES[fscod] : -1;
            int bitrate = frmsizecod / 2 < AC3_BITRATES.length ? AC3_BITRATES[frmsizecod / 2] * 1000 : -1;
            // The bit read here is the LFE flag, which adds one channel. For example, acmod 7 with
            // the flag set gives 5 + 1 = 6.
            int channelCount = CHANNELS_BY_ACMOD[acmod] + (data.readBit() ? 1 : 0);
            return new Ac3Header("audio/ac3", channelCount, sampleRate, getFrameLength(fscod, frmsizecod), 1536, bitrate);
        }
        data.skipBits(5);
        // E-AC-3 first skips the 2-bit stream type and 3-bit substream id. frmsiz then counts
        // 16-bit words less one, so 767 gives 1536 bytes.
        int frameSize = (data.readBits(11) + 1) * 2;
        int fscod = data.readBits(2);
        int sampleRate;
        int blocks;
        // fscod 3 means a reduced rate read from fscod2, always with six blocks. An fscod2 of 3
        // gives a rate of -1, and so a bitrate of -1.
        if (fscod == 3) {
            int fscod2 = data.readBits(2);
            sampleRate = fscod2 < EAC3_HALF_SAMPLE_RATES.length ? EAC3_HALF_SAMPLE_RATES[fscod2] : -1;
            blocks = 6;
        } else {
            sampleRate = AC3_SAMPLE_RATES[fscod];
            blocks = EAC3_BLOCKS[data.readBits(2)];
        }
        int acmod = data.readBits(3);
        int channelCount = CHANNELS_BY_ACMOD[acmod] + (data.readBit() ? 1 : 0);
        int sampleCount = blocks * 256;
        // The bitrate is bits per frame times frames per second. For example, 1536 bytes at 48 kHz
        // with six blocks (1536 samples) gives 1536*8*48000/1536 = 384000.
        int bitrate = sampleRate > 0 ? (int) ((long) frameSize * 8 * sampleRate / sampleCount) : -1;
        return new Ac3Header("audio/eac3", channelCount, sampleRate, frameSize, sampleCount, bitrate);
    }

    /**
     * The public fields of a payment request or result as a map that Flutter's standard codec
     * carries: enums by name, characters as strings, arrays and collections as lists, other
     * objects as maps of their own public fields.
     */
    public static Map<String, Object> toMap(Object value) {
        Map<String, Object> map = new HashMap<>();
        // getFields returns public fields, inherited ones included. Static fields are left out, so
        // only instance state reaches the map.
        for (Field field : value.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                try {
                    map.put(field.getName(), toCodecValue(field.get(value)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static Object toCodecValue(Object value) {
        // The order of these checks matters. Types the codec carries pass as they are first, then
        // Byte and Short widen to int, and any other Number, such as Float, becomes a double.
        if (value == null || value instanceof Boolean || value instanceof Integer || value instanceof Long
                || value instanceof Double || value instanceof String) {
            return value;
        }
        if (value instanceof Byte || value instanceof Short) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) value) {
                list.add(toCodecValue(item));
            }
            return list;
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(toCodecValue(Array.get(value, i)));
            }
            return list;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), toCodecValue(entry.getValue()));
            }
            return map;
        }
        // Any other object becomes a map of its public instance fields, and one with no such
        // fields becomes an empty map.
        return toMap(value);
    }

    /** Writes a parameter table's name into a saved settings line, followed by ";". */
    public static void appendTableName(HeaderParameterFile header, StringBuilder line) {
        line.append(header.getTableName()).append(';');
    }
}
