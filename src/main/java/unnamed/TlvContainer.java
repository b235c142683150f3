/*
 * The mode decides the shape. With 1, only the value bitmap is used: one bit per PaymentFlag
 * ordinal, starting at the top bit of byte 0. With any other mode, the fields list is used; parse
 * fills it and toString writes it back as upper-case hex. Many methods are aliases of add,
 * putString, putLong, find, hasFlag or setFlag, so behavior changes belong in those.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A list of BER-TLV elements written and read as hex text (mode 0), or a bitmap of
 * {@link PaymentFlag}s (mode 1) whose bytes are {@link #value}. Tags are the tag bytes packed
 * big-endian in an int (0xDFE219, 0x9F1A, ...); only the top level is parsed, a constructed
 * element keeps its content as value.
 */
public class TlvContainer {
    public final int mode;
    public final ArrayList<TlvField> fields = new ArrayList<>();
    /**
     * Null outside mode 1, so the flag methods need a mode 1 container.
     */
    public byte[] value;

    public TlvContainer(int mode) {
        this.mode = mode;
        if (mode == 1) {
            // One bit per flag, rounded up to whole bytes: 10 flags give (10+7)/8 = 2 bytes.
            this.value = new byte[(PaymentFlag.values().length + 7) / 8];
        }
    }

    public TlvContainer(String hex, int mode) {
        this.mode = mode;
        if (mode == 1) {
            // The bytes are used as given, so a bitmap shorter than the flag count is accepted;
            // its missing bits read as unset.
            this.value = fromHex(hex);
        } else {
            parse(fromHex(hex));
        }
    }

    public TlvContainer(byte[] encoded) {
        this.mode = 0;
        parse(encoded);
    }

    private void parse(byte[] data) {
        int pos = 0;
        while (pos < data.length) {
            int first = data[pos++] & 255;
            int tag = first;
            // When the low five bits are all set, more tag bytes follow, and each further byte
            // continues the tag while its top bit is set. Examples: 9F 1A packs to 0x9F1A, and DF
            // E2 19 packs to 0xDFE219.
            if ((first & 0x1F) == 0x1F) {
                int next;
                do {
                    next = data[pos++] & 255;
                    tag = (tag << 8) | next;
                } while ((next & 0x80) != 0);
            }
            int length = data[pos++] & 255;
            // A length byte above 0x80 gives the number of bytes that hold the length. Examples:
            // 81 C8 gives 200, and 82 01 2C gives 300.
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int i = 0; i < count; i++) {
                    length = (length << 8) | (data[pos++] & 255);
                }
            }
            // A value running past the end of the data throws, with the tag in hex, before the
            // element is added.
            if (pos + length > data.length) {
                throw new IllegalArgumentException("TLV length past the end: " + Integer.toHexString(tag));
            }
            // The value is copied out, so the container never shares the input array. A
            // constructed element's content stays undecoded.
            fields.add(new TlvField(tag, Arrays.copyOfRange(data, pos, pos + length), true));
            pos += length;
        }
    }

    /**
     * When a tag repeats, the first match in list order wins; the result is null when the tag is
     * absent.
     */
    public TlvField find(int tag) {
        for (TlvField field : fields) {
            if (field.tag == tag) {
                return field;
            }
        }
        return null;
    }

    public TlvField findTag(int tag) {
        return find(tag);
    }

    public TlvField get(int tag) {
        return find(tag);
    }

    public void add(TlvField field) {
        fields.add(field);
    }

    /** Adds an element whose value is given as hex text; a null value adds nothing. */
    public void add(int tag, String hex) {
        // Example: "1A2B" becomes the bytes 1A 2B.
        if (hex != null) {
            fields.add(new TlvField(tag, fromHex(hex), true));
        }
    }

    public void put(int tag, String hex) {
        add(tag, hex);
    }

    public void putText(int tag, String hex) {
        add(tag, hex);
    }

    public void addValue(int tag, String hex) {
        add(tag, hex);
    }

    /** Adds an element whose value is the given text's bytes; a null text adds nothing. */
    public void putString(int tag, String text) {
        if (text != null) {
            // One byte per character; characters outside ISO-8859-1 become '?'.
            fields.add(new TlvField(tag, text.getBytes(StandardCharsets.ISO_8859_1), true));
        }
    }

    public void addText(int tag, String text) {
        putString(tag, text);
    }

    /** Adds an element whose value is the number as 8 big-endian bytes. */
    public void putLong(int tag, long number) {
        byte[] bytes = new byte[8];
        // The low byte goes last: 300 becomes 00 00 00 00 00 00 01 2C, and -1 becomes eight FF
        // bytes.
        for (int i = 7; i >= 0; i--, number >>= 8) {
            bytes[i] = (byte) number;
        }
        fields.add(new TlvField(tag, bytes, true));
    }

    public void addTag(int tag, long number) {
        putLong(tag, number);
    }

    public void putBoolean(int tag, Boolean flag) {
        // flag is unboxed, so it must not be null. The value is the single byte 1 or 0.
        fields.add(new TlvField(tag, new byte[] {(byte) (flag ? 1 : 0)}, true));
    }

    /**
     * Moves every time value (an 8-byte count of milliseconds since 1970, as putLong writes it) by
     * the given offset.
     */
    public void shiftTime(long offset) {
        for (TlvField field : fields) {
            // Only 8-byte values above 1,000,000,000,000 count as times, so an 8-byte amount such
            // as 300 is left alone. The bytes are rewritten in place, in the array each field
            // holds.
            if (field.length == 8 && toLong(field.value) > 1000000000000L) {
                long shifted = toLong(field.value) + offset;
                for (int i = 7; i >= 0; i--, shifted >>= 8) {
                    field.value[i] = (byte) shifted;
                }
            }
        }
    }

    public boolean hasFlag(PaymentFlag flag) {
        int index = flag.ordinal() / 8;
        // Example: ordinal 9 reads byte 1 with mask 0x80 >> 1 = 0x40. An ordinal beyond the end of
        // the array reads as unset.
        return index < value.length && (value[index] & (0x80 >> (flag.ordinal() % 8))) != 0;
    }

    public boolean contains(PaymentFlag flag) {
        return hasFlag(flag);
    }

    public void setFlag(PaymentFlag flag) {
        int index = flag.ordinal() / 8;
        if (index >= value.length) {
            // Grows a short bitmap, for example one parsed from hex, with zero bytes up to the
            // needed index.
            value = Arrays.copyOf(value, index + 1);
        }
        value[index] |= (byte) (0x80 >> (flag.ordinal() % 8));
    }

    public void addFlag(PaymentFlag flag) {
        setFlag(flag);
    }

    public void clear() {
        fields.clear();
        // The bitmap keeps its length, with all bits cleared.
        if (value != null) {
            Arrays.fill(value, (byte) 0);
        }
    }

    @Override
    public String toString() {
        if (mode == 1) {
            return toHex(value);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TlvField field : fields) {
            int tag = field.tag;
            for (int shift = 24; shift >= 0; shift -= 8) {
                // Tag bytes are written starting from the first non-zero byte, matching how parse
                // packs them. Examples: 0x9F1A gives 9F 1A, and 0x5A gives 5A.
                if ((tag >>> shift) != 0 || shift == 0) {
                    out.write(tag >>> shift);
                }
            }
            int length = field.value.length;
            // Lengths below 0x80 take one byte, lengths up to 0xFF are written as 81 nn, and
            // longer ones as 82 hi lo. Example: 300 gives 82 01 2C.
            if (length < 0x80) {
                out.write(length);
            } else if (length < 0x100) {
                out.write(0x81);
                out.write(length);
            } else {
                out.write(0x82);
                out.write(length >> 8);
                out.write(length);
            }
            out.write(field.value, 0, length);
        }
        return toHex(out.toByteArray());
    }

    /**
     * Any non-zero byte gives true; an empty array gives false.
     */
    public static boolean toBoolean(byte[] bytes) {
        for (byte b : bytes) {
            if (b != 0) {
                return true;
            }
        }
        return false;
    }

    public static int toInt(byte[] bytes) {
        return (int) toLong(bytes);
    }

    public static long toLong(byte[] bytes) {
        long number = 0;
        for (byte b : bytes) {
            // Bytes are read unsigned and big-endian: 01 2C gives 300. Beyond 8 bytes only the
            // last 8 count, and an empty array gives 0.
            number = (number << 8) | (b & 255);
        }
        return number;
    }

    /** Reads packed decimal digits (BCD), as in the EMV numeric tags. */
    public static long toNumericLong(byte[] bytes) {
        long number = 0;
        for (byte b : bytes) {
            // Two decimal digits per byte, high nibble first: 12 34 gives 1234.
            number = number * 100 + ((b >> 4) & 15) * 10 + (b & 15);
        }
        return number;
    }

    /**
     * The read methods are aliases of the to methods; readTimestamp is plain toLong.
     */
    public static boolean readBoolean(byte[] bytes) {
        return toBoolean(bytes);
    }

    public static int readInt(byte[] bytes) {
        return toInt(bytes);
    }

    public static long readLong(byte[] bytes) {
        return toLong(bytes);
    }

    public static long readTimestamp(byte[] bytes) {
        return toLong(bytes);
    }

    static String toHex(byte[] bytes) {
        StringBuilder text = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            text.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return text.toString().toUpperCase();
    }

    static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Takes two digits per byte, in either case. An odd last digit is not read, and a
            // non-hex pair throws NumberFormatException.
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
