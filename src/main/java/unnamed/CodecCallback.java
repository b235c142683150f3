/*
 * Holds a codec callback's shared state: the queued input and output buffer indices, a count of
 * pending flushes, a shutdown flag, a stored exception, and a lock object for guarding them.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * A codec's asynchronous callback: buffers the codec hands back until a flush drops them.
 */
public class CodecCallback {
    public final Object lock = new Object();
    public boolean shutDown;
    public long pendingFlushCount;
    public IllegalStateException internalException;
    public final ArrayDeque<Integer> availableInputBuffers = new ArrayDeque<>();
    public final ArrayDeque<Integer> availableOutputBuffers = new ArrayDeque<>();

    /**
     * Empties both index queues only; the flush count, shutdown flag and stored exception keep
     * their values.
     */
    public void flushInternal() {
        availableInputBuffers.clear();
        availableOutputBuffers.clear();
    }
}
