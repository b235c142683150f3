package unnamed;

import java.io.IOException;

import org.msgpack.core.MessagePacker;

/**
 * A MessagePack binary value.
 */
public interface BinaryValueView extends MsgValue {
    void pack(MessagePacker packer) throws IOException;

    BinaryValueView immutableValue();
}
