/*
 * A producer thread reads the transport and puts each completed frame, the end marker or a failure
 * into a blocking queue; nextFrame, called from another thread, takes them in order.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Reads the link and cuts it into frames, from STX to the LRC after ETX; bytes outside a frame
 * (acknowledgements) are skipped. The end of the link is handed on as a null frame.
 */
public class ReaderThread extends Thread {
    private static final Object END = new Object();

    public final Transport transport;
    public final AppLogger logger;
    private final LinkedBlockingQueue<Object> frames = new LinkedBlockingQueue<>();

    public ReaderThread(Transport transport, AppLogger logger) {
        this.transport = transport;
        this.logger = logger;
    }

    @Override
    public void run() {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean etxSeen = false;
        // Frames may span reads: frame and etxSeen live outside the loop, so a frame cut between
        // two 256-byte reads is finished on the next read.
        byte[] buffer = new byte[256];
        try {
            for (int read = transport.read(buffer); read >= 0; read = transport.read(buffer)) {
                for (int i = 0; i < read; i++) {
                    if (frame.size() == 0 && buffer[i] != Frame.STX) {
                        continue;
                    }
                    frame.write(buffer[i]);
                    // The byte after ETX is the LRC, so it closes the frame: bytes x, STX, A, ETX,
                    // L, y skip x, emit STX A ETX L, then skip y.
                    if (etxSeen) {
                        byte[] data = frame.toByteArray();
                        int[] values = new int[data.length];
                        for (int k = 0; k < data.length; k++) {
                            // Bytes are signed, so values above 0x7F become negative ints; 0xFF
                            // becomes -1.
                            values[k] = data[k];
                        }
                        frames.add(new Frame(false, values));
                        frame.reset();
                    }
                    etxSeen = frame.size() > 0 && buffer[i] == Frame.ETX;
                }
            }
            // A frame still open when the link ends is discarded.
            frames.add(END);
        } catch (IOException | RuntimeException e) {
            frames.add(e instanceof IOException ? e : new IOException(e));
        }
    }

    /** Blocks for the next frame; null once the link has ended. */
    public Frame nextFrame() throws IOException {
        Object next;
        try {
            next = frames.take();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        if (next instanceof IOException) {
            throw (IOException) next;
        }
        return next == END ? null : (Frame) next;
    }
}
