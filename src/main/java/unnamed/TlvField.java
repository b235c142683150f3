/*
 * Builds elements three ways: from a tag alone, by parsing bytes, or from a tag and a value whose
 * length becomes length.
 */
package unnamed;

/**
 * A TLV element of a {@link TlvContainer}.
 */
public class TlvField extends Tlv {

    public TlvField(int tag) {
        this.tag = tag;
    }

    /**
     * Reads the one element encoded in the first length bytes of the given array.
     */
    public TlvField(int length, byte[] encoded) {
        // Only the first element of the prefix is kept. A zero length yields no element, and
        // get(0) then throws IndexOutOfBoundsException.
        TlvField field = new TlvContainer(java.util.Arrays.copyOf(encoded, length)).fields.get(0);
        this.tag = field.tag;
        this.length = field.length;
        this.value = field.value;
    }

    TlvField(int tag, byte[] value, boolean raw) {
        this.tag = tag;
        this.value = value;
        this.length = value.length;
    }
}
