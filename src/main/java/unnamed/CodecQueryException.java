/*
 * A checked exception that wraps the runtime failure raised while listing the device's codecs.
 */
package unnamed;

/** The device's codecs could not be queried. */
public final class CodecQueryException extends Exception {
    public CodecQueryException(Throwable cause) {
        super(cause);
    }
}
