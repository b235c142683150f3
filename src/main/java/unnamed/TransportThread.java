/*
 * Subclasses run the link and fill in readerThread and writerThread. Every outgoing byte array,
 * frames and ACKs alike, is only added to the writer's queue and is never written on the caller's
 * thread. handleFrame queues a received frame for receiveFrame and answers it with one ACK byte.
 */
package unnamed;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A card reader link run on its own thread: frames go out through the writer thread and come in
 * through the reader thread, each acknowledged as it arrives.
 */
public abstract class TransportThread extends Thread {
    static final byte ACK = 6;

    public final AppLogger logger;
    public ReaderThread readerThread;
    public WriterThread writerThread;
    public String status;
    public volatile boolean connected;
    public volatile boolean failed;
    public boolean clientMode;
    public boolean startPending;
    public UUID uuid;
    /**
     * Unbounded: frames wait here in arrival order until receiveFrame polls them.
     */
    public final LinkedBlockingQueue<Frame> received = new LinkedBlockingQueue<>();

    public TransportThread(AppLogger logger) {
        this.logger = logger;
    }

    /** Keeps the frame for receiveFrame and acknowledges it. */
    public void handleFrame(Frame frame) throws IOException {
        received.add(frame);
        send(new byte[] {ACK});
    }

    public void sendFrame(Frame frame) throws IOException {
        send(frame.bytes);
    }

    /** The next frame received within the timeout, or null. */
    public Frame receiveFrame(long timeoutMs) throws InterruptedException {
        // Returns null once the timeout passes, and throws InterruptedException if the thread is
        // interrupted while waiting.
        return received.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    private void send(byte[] data) throws IOException {
        // Read once, so the null check and the add use the same writer even if another thread
        // clears the field in between.
        WriterThread writer = writerThread;
        if (writer == null) {
            throw new IOException("link closed");
        }
        writer.queue.add(data);
    }
}
