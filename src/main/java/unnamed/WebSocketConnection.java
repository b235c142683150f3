/*
 * Holds the socket and the output stream taken from it once in the constructor. A Sender's queue
 * collects outgoing frames, and onError stores the last reported exception. start launches a new
 * thread running a TaskDispatcher that is given this connection.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A WebSocket client's link: frames queued by the sender go out on the socket's stream from the
 * write thread.
 */
public class WebSocketConnection {
    public final Socket socket;
    public final OutputStream stream;
    public final Sender sender = new Sender();
    public Thread thread;
    public Exception error;

    public WebSocketConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.stream = socket.getOutputStream();
    }

    public void start() {
        // Each call starts another thread and keeps only the latest one in thread.
        thread = new Thread(new TaskDispatcher(this, this));
        thread.start();
    }

    public void onError(Exception e) {
        error = e;
    }

    public static final class Sender {
        public final LinkedBlockingQueue<ByteBuffer> queue = new LinkedBlockingQueue<>();
        public boolean closed;

        public void send(ByteBuffer frame) {
            queue.add(frame);
        }

        public void close() {
            closed = true;
            queue.clear();
        }
    }
}
