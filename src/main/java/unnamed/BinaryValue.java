/*
 * A MessagePack binary value backed by a byte array. It packs as a binary header carrying the
 * length, followed by the raw bytes. It equals any MsgValue whose type is BINARY and whose bytes
 * match. hashCode is derived from the same bytes, so equal values hash equally.
 */
package unnamed;

import java.io.IOException;
import java.util.Arrays;

import org.msgpack.core.MessagePacker;

public final class BinaryValue extends RawValueBase implements BinaryValueView {
    @Override
    public final void pack(MessagePacker messagePacker) throws IOException {
        byte[] bytes = this.bytes;
        // The header length is the array length, so a 3-byte array writes a header of 3 and then 3
        // payload bytes.
        messagePacker.packBinaryHeader(bytes.length);
        messagePacker.writePayload(bytes);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MsgValue)) {
            return false;
        }
        MsgValue value = (MsgValue) obj;
        if (((ImmutableValueBase) value).getValueType() != ValueKind.BINARY) {
            return false;
        }
        // When both are BinaryValue, the arrays are compared directly.
        if (value instanceof BinaryValue) {
            return Arrays.equals(this.bytes, ((BinaryValue) value).bytes);
        }
        // Other binary views are compared by content through a copy of their bytes.
        byte[] otherBytes = ((RawValueBase) value.asBinaryValue()).bytes;
        return Arrays.equals(this.bytes, Arrays.copyOf(otherBytes, otherBytes.length));
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(this.bytes);
    }

    @Override
    public final ValueKind getValueType() {
        return ValueKind.BINARY;
    }

    @Override
    public final BinaryValueView asBinaryValue() {
        return this;
    }

    @Override
    public final BinaryValueView immutableValue() {
        return this;
    }

    public BinaryValue(byte[] bytes) {
        super(bytes);
    }
}
