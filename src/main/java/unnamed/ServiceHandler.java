/*
 * A callback with one no-argument method, invoked when the awaited event arrives.
 */
package unnamed;

/**
 * Told of the broadcast a service waits for.
 */
public interface ServiceHandler {
    void handleEvent();
}
