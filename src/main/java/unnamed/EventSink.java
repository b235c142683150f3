/*
 * Passes the code and data unchanged to the target on the caller's thread, with no queueing.
 */
package unnamed;

/**
 * Delivers events to their target.
 */
public class EventSink {
    public void deliver(int code, Object data, DeliveryTarget target) {
        target.onEvent(code, data);
    }
}
