/*
 * Keeps the array reference it is given; subclasses read bytes directly.
 */
package unnamed;

/**
 * An immutable value backed by raw bytes.
 */
public abstract class RawValueBase extends ImmutableValueBase {
    public final byte[] bytes;

    public RawValueBase(byte[] bytes) {
        this.bytes = bytes;
    }
}
