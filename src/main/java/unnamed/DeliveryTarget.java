/*
 * One callback taking an int event code and an untyped payload; EventSink calls it directly.
 */
package unnamed;

/**
 * Receives delivered events.
 */
public interface DeliveryTarget {
    void onEvent(int code, Object data);
}
