/*
 * Lets callers check a value's kind before reading it as binary.
 */
package unnamed;

/**
 * A MessagePack value.
 */
public interface MsgValue {
    ValueKind getValueType();

    BinaryValueView asBinaryValue();
}
