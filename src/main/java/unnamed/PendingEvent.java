/*
 * Both fields are final, so an event's code and data never change after it is built.
 */
package unnamed;

/**
 * An event waiting to be delivered: its code and data.
 */
public class PendingEvent {
    public final int code;
    public final Object data;

    public PendingEvent(int code, Object data) {
        this.code = code;
        this.data = data;
    }
}
