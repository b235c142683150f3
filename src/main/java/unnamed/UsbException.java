/*
 * Carries the failed USB transfer step as its code, both in the field and in the exception
 * message.
 */
package unnamed;

/**
 * A failed USB transfer step: code 1 open, 2 send, 3 receive.
 */
public class UsbException extends Exception {
    public final int code;

    public UsbException(int code) {
        super("USB error " + code);
        this.code = code;
    }
}
