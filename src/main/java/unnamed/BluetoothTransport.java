/*
 * Keeps an RFCOMM Bluetooth link to one device open on its own thread, connecting as a client or,
 * when clientMode is off, listening as a server. run loops through these steps: it gets a socket,
 * opens its streams, starts a new ReaderThread and WriterThread, then takes frames from the reader
 * and passes each one to handleFrame until an error, a null frame or an interrupt. Every failure
 * path goes through closeConnection, which releases the streams, helper threads and sockets, and
 * some paths then pause 1 s before reconnecting. The static restarting flag, raised by
 * restartAdapter, makes any run loop that sees it stop.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Level;

public final class BluetoothTransport extends TransportThread implements Transport
{
    public final BluetoothDevice device;
    /**
     * Null whenever no link is open: run sets it from accept or createSocket, and closeConnection
     * closes and clears it.
     */
    public BluetoothSocket socket;
    /**
     * Only set in server mode; closeConnection closes it, which releases the listener.
     */
    public BluetoothServerSocket serverSocket;
    /**
     * Both streams come from the current socket in run and back read and write; they are null
     * before the first link and after closeConnection.
     */
    public InputStream inputStream;
    public OutputStream outputStream;
    // set while the Bluetooth adapter is being power-cycled
    public static boolean restarting;
    
    static {
        StringDecoder.decode(-70163935801797L);
        BluetoothTransport.restarting = false;
    }
    
    /**
     * Streams start null, and nothing connects until the thread runs.
     */
    public BluetoothTransport(final BluetoothDevice device, final AppLogger appLogger) {
        super(appLogger);
        this.inputStream = null;
        this.outputStream = null;
        this.device = device;
    }
    
    @Override
    public final void write(final byte[] array) {
        try {
            this.outputStream.write(array);
        }
        catch (final Throwable thrown) {
            throw rethrow(thrown);
        }
    }
    
    @Override
    public final int read(final byte[] array) throws IOException {
        return this.inputStream.read(array);
    }
    
    @Override
    public final synchronized void closeConnection() {
        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
            DebugLog.write(-61050015199685L, this.logger);
        }
        try {
            if (this.inputStream != null) {
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(StringDecoder.decodeWith(-61260468597189L, StringDecoder.table));
                }
                this.inputStream.close();
                this.inputStream = null;
            }
        }
        catch (IOException ex) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(String.valueOf(StringDecoder.decodeWith(-61453742125509L, StringDecoder.table)).concat(String.valueOf(ex.getMessage())));
            }
        }
        try {
            if (this.outputStream != null) {
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(StringDecoder.decodeWith(-60607633568197L, StringDecoder.table));
                }
                this.outputStream.flush();
                this.outputStream.close();
                this.outputStream = null;
            }
        }
        catch (IOException ex2) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(String.valueOf(StringDecoder.decodeWith(-60805202063813L, StringDecoder.table)).concat(String.valueOf(ex2.getMessage())));
            }
        }
        // Only live threads are interrupted and cleared; a finished thread keeps its reference
        // until run replaces it.
        if (this.readerThread != null && this.readerThread.isAlive()) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                DebugLog.write(-59946208604613L, this.logger);
            }
            this.readerThread.interrupt();
            this.readerThread = null;
        }
        if (this.writerThread != null && this.writerThread.isAlive()) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                DebugLog.write(-60139482132933L, this.logger);
            }
            this.writerThread.interrupt();
            this.writerThread = null;
        }
        try {
            if (this.socket != null) {
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(StringDecoder.decodeWith(-60337050628549L, StringDecoder.table));
                }
                this.socket.close();
                this.socket = null;
            }
        }
        catch (IOException ex3) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(String.valueOf(StringDecoder.decodeWith(-59460877300165L, StringDecoder.table)).concat(String.valueOf(ex3.getMessage())));
            }
        }
        try {
            if (this.serverSocket != null) {
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(StringDecoder.decodeWith(-59658445795781L, StringDecoder.table));
                }
                this.serverSocket.close();
                this.serverSocket = null;
            }
        }
        catch (IOException ex4) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(String.valueOf(StringDecoder.decodeWith(-59860309258693L, StringDecoder.table)).concat(String.valueOf(ex4.getMessage())));
            }
        }
    }
    
    public final synchronized BluetoothSocket createSocket(final UUID uuid) throws IOException {
        // Returns an unconnected socket; run must call connect on it.
        return this.device.createRfcommSocketToServiceRecord(uuid);
    }
    
    // Power-cycles the Bluetooth adapter, waiting after each step.
    public final void restartAdapter() {
        // Blocks about 10 s when an adapter is found and does nothing if none is. If the first
        // getDefaultAdapter call throws, a Looper is prepared for this thread and the call is
        // tried once more.
        final String[] table = StringDecoder.table;
        final AppLogger logger = this.logger;
        BluetoothAdapter defaultAdapter = null;
        try {
            defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        }
        catch (Exception ex) {
            if (logger != null) {
                if (AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.logError(StringDecoder.decodeWith(-53705621123525L, table));
                }
            }
            ex.printStackTrace();
            Looper.prepare();
            try {
                defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            catch (Exception ex2) {
                if (logger != null) {
                    if (AppLogger.isLoggable(Level.ALL)) {
                        AppLogger.logError(StringDecoder.decodeWith(-52936821977541L, table));
                    }
                }
                ex2.printStackTrace();
            }
        }
        if (defaultAdapter != null) {
            // Raised before disable, so any run loop that checks it during the cycle stops.
            BluetoothTransport.restarting = true;
            super.status = StringDecoder.decodeWith(-53250354590149L, table);
            if (logger != null && AppLogger.isLoggable(Level.ALL)) {
                DebugLog.write(-53263239492037L, logger);
            }
            // disable and enable return before the adapter has changed state, so the fixed 5 s
            // sleeps give each change time. An interrupt only cuts a sleep short, and catching it
            // clears the thread's interrupt status.
            defaultAdapter.disable();
            try {
                Thread.sleep(5000L);
            }
            catch (InterruptedException ex3) {
                ex3.printStackTrace();
            }
            if (logger != null && AppLogger.isLoggable(Level.ALL)) {
                DebugLog.write(-69962072338885L, logger);
            }
            defaultAdapter.enable();
            try {
                Thread.sleep(5000L);
            }
            catch (InterruptedException ex4) {
                ex4.printStackTrace();
            }
            BluetoothTransport.restarting = false;
        }
    }
    
    @Override
    public final void run() {
        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
            DebugLog.write(-58301236130245L, this.logger);
        }
        // Cleared at the start so the outcome of a previous run does not carry over.
        super.connected = false;
        super.failed = false;
        int attempts = 0;
        boolean restarted = false;
        try {
            while (!this.isInterrupted()) {
                // The break leaves both loops and ends run after the closeConnection below.
                if (BluetoothTransport.restarting) {
                    if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                        AppLogger.log(StringDecoder.decode(-58597588873669L));
                    }
                    break;
                }
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(String.valueOf(StringDecoder.decode(-58786567434693L)).concat(String.valueOf(this.uuid)));
                }
                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                    AppLogger.log(String.valueOf(StringDecoder.decode(-57863149466053L)).concat(String.valueOf(this.device.getName())));
                }
                try {
                    if (this.socket == null) {
                        // In server mode, accept blocks until a peer connects to the record
                        // registered under uuid. Closing serverSocket from another thread makes
                        // accept throw into the IOException handler.
                        if (!super.clientMode) {
                            this.serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(StringDecoder.decode(-56389975683525L), this.uuid);
                            this.socket = this.serverSocket.accept();
                            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringDecoder.decode(-56505939800517L));
                            }
                        }
                        else {
                            // Worked count: tries 1 to 3 just retry; try 4 restarts the adapter
                            // and resets to 0; three more tries follow, the last marking failed,
                            // seven connects in all. A connect that succeeds starts it again.
                            ++attempts;
                            super.status = StringDecoder.decode(-58039243125189L) + Integer.toString(attempts);
                            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringDecoder.decode(-58069307896261L));
                            }
                            // after repeated failures restart the adapter once, then give up
                            if (attempts > 3 && !restarted) {
                                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                    AppLogger.log(StringDecoder.decode(-57261854044613L));
                                }
                                this.restartAdapter();
                                attempts = 0;
                                restarted = true;
                            }
                            else if (attempts > 2 && restarted) {
                                if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                    AppLogger.log(StringDecoder.decode(-56630493852101L));
                                }
                                super.failed = true;
                                // Interrupting itself does not stop this last connect. If the
                                // connect throws, the sleep in the handler throws
                                // InterruptedException at once and run ends there. If it succeeds,
                                // the isInterrupted checks end run.
                                this.interrupt();
                            }
                            this.socket = this.createSocket(this.uuid);
                            // Turned into an IOException so that a missing socket takes the same
                            // retry path as a failed connect.
                            if (this.socket == null) {
                                throw new IOException(StringDecoder.decode(-57094350320069L));
                            }
                            this.socket.connect();
                            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringDecoder.decode(-56115097776581L));
                            }
                            super.connected = true;
                            attempts = 0;
                            restarted = false;
                        }
                    }
                    if (this.socket != null) {
                        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringDecoder.decode(-55685601046981L));
                        }
                        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringDecoder.decode(-55973363855813L));
                        }
                        this.outputStream = this.socket.getOutputStream();
                        this.inputStream = this.socket.getInputStream();
                        // Any earlier helper threads are interrupted before their references are
                        // overwritten, since after that nothing here could reach them.
                        if (this.readerThread != null) {
                            this.readerThread.interrupt();
                        }
                        if (this.writerThread != null) {
                            this.writerThread.interrupt();
                        }
                        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringDecoder.decode(-55101485494725L));
                        }
                        this.readerThread = new ReaderThread(this, this.logger);
                        this.writerThread = new WriterThread(this, this.logger);
                        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(StringDecoder.decode(-55316233859525L));
                        }
                        this.readerThread.start();
                        this.writerThread.start();
                        // Clearing the flag first means that one thread waiting on this object, if
                        // any, is woken once per pending start. notify needs the monitor, hence
                        // the synchronized block.
                        if (super.startPending) {
                            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringDecoder.decode(-55462262747589L));
                            }
                            super.startPending = false;
                            synchronized (this) {
                                this.notify();
                            }
                        }
                    }
                }
                catch (IOException ex) {
                    if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                        AppLogger.log(String.valueOf(StringDecoder.decode(-54637629026757L)).concat(String.valueOf(ex.getMessage())));
                    }
                    this.closeConnection();
                    Thread.sleep(1000L);
                    continue;
                }
                while (!this.isInterrupted()) {
                    try {
                        // A null frame means the reader has nothing more, so the link is closed
                        // and, after 1 s, the outer loop reconnects.
                        final Frame frame = this.readerThread.nextFrame();
                        if (frame == null) {
                            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                                AppLogger.log(StringDecoder.decode(-54938276737477L));
                            }
                            this.closeConnection();
                            Thread.sleep(1000L);
                            break;
                        }
                        this.handleFrame(frame);
                    }
                    catch (IOException ex) {
                        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                            AppLogger.log(String.valueOf(StringDecoder.decode(-54113643016645L)).concat(String.valueOf(ex.getMessage())));
                        }
                        ex.printStackTrace();
                        this.closeConnection();
                        break;
                    }
                }
            }
            // An interrupt seen by a loop check, with the link up, ends run here.
            this.closeConnection();
        }
        catch (InterruptedException ex2) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                DebugLog.write(-54178067526085L, this.logger);
            }
            this.closeConnection();
        }
        catch (Exception ex3) {
            if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
                AppLogger.log(String.valueOf(StringDecoder.decode(-54418585694661L)).concat(String.valueOf(ex3.getMessage())));
            }
            ex3.printStackTrace();
            this.closeConnection();
        }
        if (this.logger != null && AppLogger.isLoggable(Level.ALL)) {
            DebugLog.write(-53417858314693L, this.logger);
        }
    }
    
    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
