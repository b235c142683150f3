/*
 * Owns a queue that other threads fill with byte arrays. run takes them one at a time, blocking
 * while the queue is empty, and hands each one to the transport's write.
 */
package unnamed;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Writes what is queued to the link, in order, until interrupted.
 */
public class WriterThread extends Thread {
    public final Transport transport;
    public final AppLogger logger;
    public final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();

    public WriterThread(Transport transport, AppLogger logger) {
        this.transport = transport;
        this.logger = logger;
    }

    @Override
    public void run() {
        try {
            while (!isInterrupted()) {
                // take blocks, so an interrupt while waiting ends the loop through
                // InterruptedException. Any other exception is logged and also stops the thread,
                // and whatever is still queued is never written.
                transport.write(queue.take());
            }
        } catch (InterruptedException e) {
            // closeConnection ends the writer.
        } catch (Exception e) {
            // The link's write rethrows its IOException unchecked.
            AppLogger.logError("write failed: " + e);
        }
    }
}
