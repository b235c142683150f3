/*
 * Abstract message base that computes its size against a schema and writes itself to a writer.
 */
package unnamed;

import java.io.IOException;

public abstract class BaseMessage {
    protected int memoizedHashCode;

    public abstract int getSerializedSize(MessageSchema schema);

    public abstract void writeTo(MessageWriter writer) throws IOException;
}
