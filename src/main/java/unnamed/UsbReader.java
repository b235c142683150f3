package unnamed;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;

import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public final class UsbReader extends Thread implements NepConnection {
    /**
     * Rebuilt on every open that finds a supported device, and passed with the permission request.
     */
    public static PendingIntent permissionIntent;
    /**
     * Newest instance. close clears it only when it still points at the closing instance, so
     * closing an old reader never hides a newer one.
     */
    public static UsbReader current;
    /**
     * Registered only for the span of one permission check, and used as the monitor that open
     * waits on.
     */
    public static UsbPermissionReceiver usbPermissionReceiver;
    /**
     * Null until run opens the device. closeConnection nulls it again, which sends run back into
     * its reconnect pass.
     */
    public UsbDeviceConnection connection;
    public UsbDevice device = null;

    public UsbManager usbManager = null;
    /**
     * Set by run after each open-and-claim attempt, or by open when start() fails; the wait loop
     * in open ends on it.
     */
    public boolean finished = false;
    /**
     * True only while run holds a claimed interface; clearing it ends run's transfer loop.
     */
    public boolean claimed = false;

    /**
     * Both endpoints are chosen again by run from the device's ids on every reconnect.
     */
    public UsbEndpoint inEndpoint;
    public UsbEndpoint outEndpoint;

    /**
     * Staging area for one bulk IN transfer. Only the copy into buffer takes bufferLock, so the
     * blocking USB read itself never holds the lock.
     */
    public final byte[] readBuffer = new byte[32000];
    /**
     * Bytes from readOffset up to writeOffset have been received but not read. Every access to
     * this range in read, run and isAvailable holds bufferLock.
     */
    public final byte[] buffer = new byte[32000];
    /**
     * Both offsets go back to 0 when read drains the buffer, and on skipPending and
     * closeConnection, so writing restarts at the front.
     */
    public int readOffset = 0;
    public int writeOffset = 0;
    public final ReentrantLock bufferLock = new ReentrantLock();

    static {
        StringPool.load(-9433446597513L);
        current = null;
    }

    public UsbReader() {
        // Interrupting the previous reader ends its run loop, so only the newest instance keeps
        // receiving.
        Thread previous = current;
        if (previous != null) {
            previous.interrupt();
        }

        current = this;
    }

    @Override
    public final int close() {
        if (this == current) {
            current = null;
        } else {
            // Closing an instance that is no longer current only logs before closing it.
            LogHelper.logMessage(-6890825958281L, AppLogger.INSTANCE);
        }

        closeConnection();

        try {
            // The interrupt makes run leave both loops; close always reports 1.
            this.interrupt();
        } catch (Exception e) {
            ChecksumStrings.report(new StringBuilder(), ErrorLogger.localize(-6998200140681L, StringPool.table), e, AppLogger.INSTANCE);
        }

        return 1;
    }

    @Override
    public final int read(byte[] buffer, int offset, int length, int timeout, boolean wait) {
        ReentrantLock lock = bufferLock;
        long startTime = System.currentTimeMillis();
        do {
            try {
                lock.lock();
                int available = writeOffset - readOffset;
                if (available > 0) {
                    // With writeOffset 100, readOffset 40 and length 50, 50 bytes are copied and
                    // readOffset becomes 90. The next call copies the last 10 and resets both
                    // offsets.
                    int count = Math.min(length, available);
                    System.arraycopy(this.buffer, readOffset, buffer, offset, count);
                    readOffset += count;
                    // A fully drained buffer rewinds to 0, giving run the whole 32000 bytes of
                    // room again.
                    if (readOffset == writeOffset) {
                        readOffset = 0;
                        writeOffset = 0;
                    }
                    return count;
                }
            } finally {
                lock.unlock();
            }
            // With a timeout of 0 or less there is no pause between polls.
            if (timeout > 0) {
                ByteUtil.sleep(1);
            }
        } while (!ByteUtil.timedOut(timeout, startTime));
        return 0;
    }

    /**
     * Returns 1 once run has claimed the device. Returns -1 when no device is found, permission is
     * denied or the claim fails. It blocks on the permission answer and then polls every 500 ms,
     * so it must not run on a thread that has to stay responsive.
     */
    public final int open(String device) {
        // Any earlier connection is closed and buffered bytes are dropped before the device is
        // looked up again. Clearing claimed first makes a running reader thread leave its
        // transfer loop and open the device again, and the wait below take that attempt's result.
        claimed = false;
        closeConnection();

        AppLogger logger = AppLogger.INSTANCE;
        String[] table = StringPool.table;
        AppLogger.info(ErrorLogger.localize(-7350387458953L, table));

        this.usbManager = (UsbManager) AppContext.context.getSystemService(ErrorLogger.localize(-7449171706761L, table));
        UsbDevice found = UsbDeviceFinder.findUsbDevice(this.usbManager, logger);
        // Stored before the checks, because run opens whatever device holds at that point.
        this.device = found;

        // With no device found, it returns -1 without posting any message.
        if (found != null) {
            // Devices accepted by isSupportedDevice, and the two vendor/product pairs checked
            // below, go through the permission and connect sequence. Any other device reaches
            // the exception.
            if (!UsbDeviceFinder.isSupportedDevice(this.device)) {
                UsbDevice first = this.device;
                if (first.getVendorId() != 4660 || first.getProductId() != 257) {
                    UsbDevice second = this.device;
                    if (second.getVendorId() != 12216 || second.getProductId() != 9112) {
                        throw new RuntimeException(ErrorLogger.localize(-7431991837577L, table));
                    }
                }
            }
            String language = Locale.getDefault().getLanguage();
            String text = TextLocalizer.localize(AppContext.context.getResources().getConfiguration().locale, language, MessageKey.USB_CONNECTING);
            UIRequest request = new UIRequest(ActionType.MESSAGE, text, MessageCode.POSMATE_CONNECTION);
            AppContext.uiRequester.postUIRequest(request);
            // A new receiver per call; both permission paths unregister it before using the
            // result.
            usbPermissionReceiver = new UsbPermissionReceiver(1);

            String action = UsbDeviceFinder.ACTION_USB_PERMISSION;
            IntentFilter filter = new IntentFilter(action);
            // From API 26 registration goes through ReceiverCompat; older releases call
            // registerReceiver directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ReceiverCompat.register(AppContext.context, usbPermissionReceiver, filter);
            } else {
                AppContext.context.registerReceiver(usbPermissionReceiver, filter);
            }

            // Apps targeting Android 12 or later must pass FLAG_IMMUTABLE or FLAG_MUTABLE.
            permissionIntent = PendingIntent.getBroadcast(AppContext.context, 0, new Intent(action), PendingIntent.FLAG_IMMUTABLE);

            UsbDevice target = this.device;
            UsbManager manager = (UsbManager) AppContext.context.getSystemService(ErrorLogger.localize(-7470646543241L, table));
            boolean granted;
            // Permission already held skips the request and the wait.
            if (manager.hasPermission(target)) {
                AppLogger.info(ErrorLogger.localize(-7522186150793L, table) + target);
                AppContext.context.unregisterReceiver(usbPermissionReceiver);
                granted = true;
            } else {
                AppLogger.info(ErrorLogger.localize(-7676804973449L, table) + target);
                // Blocks until the permission receiver is notified.
                synchronized (usbPermissionReceiver) {
                    // requestPermission is called while holding the receiver's monitor. A notify
                    // issued under that same monitor therefore cannot run before wait() has
                    // released it.
                    manager.requestPermission(target, permissionIntent);
                    try {
                        usbPermissionReceiver.wait();
                    } catch (InterruptedException e) {
                    }
                }

                AppContext.context.unregisterReceiver(usbPermissionReceiver);
                // Permission is read back from the manager, so an interrupted or spurious wake-up
                // still yields the real answer.
                granted = manager.hasPermission(target);
            }
            if (!granted) {
                String deniedLanguage = Locale.getDefault().getLanguage();
                String deniedText = TextLocalizer.localize(AppContext.context.getResources().getConfiguration().locale, deniedLanguage, MessageKey.USB_PERMISSION_DENIED);
                UIRequest deniedRequest = new UIRequest(ActionType.MESSAGE, deniedText, MessageCode.POSMATE_CONNECTION);
                AppContext.uiRequester.postUIRequest(deniedRequest);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return -1;
            }
            String grantedLanguage = Locale.getDefault().getLanguage();
            String grantedText = TextLocalizer.localize(AppContext.context.getResources().getConfiguration().locale, grantedLanguage, MessageKey.USB_PERMISSION_GRANTED);
            UIRequest grantedRequest = new UIRequest(ActionType.MESSAGE, grantedText, MessageCode.POSMATE_CONNECTION);
            AppContext.uiRequester.postUIRequest(grantedRequest);

            AppLogger.debug(ErrorLogger.localize(-8166431245193L, StringPool.table));

            try {
                // finished is cleared so the wait below cannot end on an earlier attempt's flag.
                finished = false;
                // start() may be called only once per Thread. A thread that has
                // already ended is not alive either, so start() throws there and the
                // catch logs it and sets finished, so the wait below ends at once.
                if (!isAlive()) {
                    this.start();
                }
            } catch (Exception e) {
                ChecksumStrings.report(new StringBuilder(), ErrorLogger.localize(-7234423341961L, StringPool.table), e, AppLogger.INSTANCE);
                finished = true;
            }
            StringPool.load(-7466351575945L);

            // Waits until the reader thread has either claimed the device or given up.
            boolean connected;
            // The loop has no timeout of its own. It ends only when run sets claimed or finished,
            // or when start() failed above.
            while (true) {
                connected = this.claimed;
                if (connected || finished) {
                    break;
                }
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (connected) {
                return 1;
            }
            String failedLanguage = Locale.getDefault().getLanguage();
            String failedText = TextLocalizer.localize(AppContext.context.getResources().getConfiguration().locale, failedLanguage, MessageKey.USB_CONNECTION_FAILED);
            UIRequest failedRequest = new UIRequest(ActionType.MESSAGE, failedText, MessageCode.POSMATE_CONNECTION);
            AppContext.uiRequester.postUIRequest(failedRequest);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return -1;
        }
        return -1;
    }

    @Override
    public final int skipPending() {
        if (writeOffset - readOffset > 0) {
            if (AppLogger.isLoggable(Level.WARNING)) {
                AppLogger.debug(ErrorLogger.localize(-7036854846345L, StringPool.table) + (writeOffset - readOffset));
            }
        }

        try {
            // The rewind is done under bufferLock so it cannot interleave with run appending a
            // chunk or read copying one.
            bufferLock.lock();
            this.writeOffset = 0;
            this.readOffset = 0;
        } finally {
            bufferLock.unlock();
        }
        return 0;
    }

    @Override
    public final void reset() {
    }

    @Override
    public final int write(int length, byte[] buffer) {
        int curr = 0;
        int transferred;
        do {
            int remaining = length - curr;
            // Each transfer's timeout grows with what is left: 1000 remaining bytes give 1000/10 +
            // 500 = 600 ms.
            transferred = this.connection.bulkTransfer(this.outEndpoint, buffer, curr, remaining, remaining / 10 + 500);
            if (transferred > 0) {
                if (AppLogger.isLoggable(Level.FINE)) {
                    AppLogger.verbose(ByteUtil.toHex(1, buffer, 0, transferred));
                } else if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.info(ErrorLogger.localize(-7131344126857L, StringPool.table) + transferred);
                }

                curr += transferred;
            }

            // Checked after every pass, so a length of 0 returns 0 straight after the first
            // transfer.
            if (curr == length) {
                return length;
            }
        } while (transferred > 0);

        return transferred;
    }

    /**
     * synchronized so that close, open and the end of run cannot interleave while the connection
     * is closed and nulled.
     */
    public final synchronized void closeConnection() {
        if (AppLogger.isLoggable(Level.ALL)) {
            AppLogger.info(ErrorLogger.localize(-10481418617737L, StringPool.table));
        }

        // Buffered bytes belong to the old connection, so they are dropped with it.
        readOffset = 0;
        writeOffset = 0;
        if (connection != null) {
            if (AppLogger.isLoggable(Level.ALL)) {
                AppLogger.info(ErrorLogger.localize(-10670397178761L, StringPool.table));
            }

            connection.close();
            connection = null;
        }
    }

    @Override
    public final void run() {
        ReentrantLock lock = bufferLock;
        byte[] chunk = readBuffer;
        AppLogger logger = AppLogger.INSTANCE;
        String[] table = StringPool.table;
        if (logger != null && AppLogger.isLoggable(Level.ALL)) {
            AppLogger.info(ErrorLogger.localize(-10769181426569L, table));
        }
        // Both handshake flags start cleared for this run, so open waits for the result of the
        // first attempt.
        finished = false;
        claimed = false;

        try {
            while (!isInterrupted()) {
                // The reconnect pass runs at start and again whenever closeConnection has nulled
                // the connection while the thread keeps going.
                if (connection == null) {
                    claimed = false;
                    finished = false;
                    if ((connection = usbManager.openDevice(device)) != null) {
                        UsbInterface usbInterface = null;
                        // Endpoints from an earlier connection are cleared so they cannot be
                        // paired with this one.
                        outEndpoint = null;
                        inEndpoint = null;
                        UsbDevice usbDevice = device;
                        // Picks the interface and endpoints according to the device's vendor and product ids.
                        selection:
                        {
                            secondInterface:
                            {
                                // This block uses interface 1, with endpoint 0 as OUT and endpoint
                                // 1 as IN. It applies to vendor 7531 or 1840 with product 56506,
                                // and to vendor 1504 or 10355 with product 4608 or 12337.
                                if ((usbDevice.getVendorId() != 7531 && usbDevice.getVendorId() != 1840) || usbDevice.getProductId() != 56506) {
                                    if ((usbDevice.getVendorId() != 1504 && usbDevice.getVendorId() != 10355)
                                            || (usbDevice.getProductId() != 4608 && usbDevice.getProductId() != 12337)) {
                                        break secondInterface;
                                    }
                                }
                                // With one interface or fewer, these devices fall through to the
                                // checks below.
                                if (device.getInterfaceCount() > 1) {
                                    usbInterface = device.getInterface(1);
                                    if (usbInterface.getEndpointCount() > 1) {
                                        outEndpoint = usbInterface.getEndpoint(0);
                                        inEndpoint = usbInterface.getEndpoint(1);
                                    }
                                    break selection;
                                }
                            }
                            // Vendor 7531 or 1840 with product 260 and more than three interfaces
                            // takes interface 3 in the else branch, with endpoint 0 as IN.
                            if ((usbDevice.getVendorId() != 7531 && usbDevice.getVendorId() != 1840) || usbDevice.getProductId() != 260
                                    || device.getInterfaceCount() <= 3) {
                                // Other devices accepted by isSupportedDevice need more than two
                                // interfaces and use interface 2.
                                if (UsbDeviceFinder.isSupportedDevice(device) && device.getInterfaceCount() > 2) {
                                    usbInterface = device.getInterface(2);
                                    if (usbInterface.getEndpointCount() > 1) {
                                        UsbEndpoint endpoint = usbInterface.getEndpoint(0);
                                        // The pair is assigned by the direction endpoint 0 reports.
                                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                            inEndpoint = endpoint;
                                            outEndpoint = usbInterface.getEndpoint(1);
                                        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                            outEndpoint = endpoint;
                                            inEndpoint = usbInterface.getEndpoint(1);
                                        }
                                    }
                                } else if (usbDevice.getVendorId() == 4660 && usbDevice.getProductId() == 257 && device.getInterfaceCount() > 0) {
                                    usbInterface = device.getInterface(0);
                                    if (usbInterface.getEndpointCount() > 1) {
                                        UsbEndpoint endpoint = usbInterface.getEndpoint(0);
                                        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                                            inEndpoint = endpoint;
                                            outEndpoint = usbInterface.getEndpoint(1);
                                        } else if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                                            outEndpoint = endpoint;
                                            inEndpoint = usbInterface.getEndpoint(1);
                                        }
                                    }
                                }
                            } else {
                                usbInterface = device.getInterface(3);
                                if (usbInterface.getEndpointCount() > 1) {
                                    inEndpoint = usbInterface.getEndpoint(0);
                                    outEndpoint = usbInterface.getEndpoint(1);
                                }
                            }
                        }
                        // A claim needs both endpoints. Passing true asks Android to detach a
                        // kernel driver bound to the interface so the claim can succeed.
                        if (outEndpoint != null && inEndpoint != null && connection.claimInterface(usbInterface, true)) {
                            claimed = true;
                        }
                    }
                    // finished is set after every attempt, successful or not. When nothing was
                    // claimed the thread interrupts itself and ends, so open's wait sees finished
                    // without claimed.
                    finished = true;
                    if (!claimed) {
                        this.interrupt();
                    }
                }
                // Leaves when interrupted, or when open clears claimed to force a reconnect.
                while (!isInterrupted() && claimed) {
                    // Asking for at most the room left keeps the copy in bounds: with writeOffset
                    // at 31990 only 10 bytes are requested. At 32000 nothing is requested until
                    // read drains the buffer.
                    int received = connection.bulkTransfer(inEndpoint, chunk, 0, chunk.length - writeOffset, 500);
                    if (received > 0) {
                        if (AppLogger.isLoggable(Level.FINE)) {
                            AppLogger.verbose(ByteUtil.toHex(0, chunk, 0, received));
                        } else if (AppLogger.isLoggable(Level.INFO)) {
                            AppLogger.info(ErrorLogger.localize(-10008972215177L, table) + received);
                        }

                        try {
                            lock.lock();
                            System.arraycopy(chunk, 0, buffer, writeOffset, received);
                            writeOffset += received;
                        } finally {
                            lock.unlock();
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                AppLogger.error(ErrorLogger.localize(-10112051430281L, table) + e);
                e.printStackTrace();
            }
        }

        // Runs after the loop ends or an exception stops it, releasing the connection and dropping
        // buffered bytes.
        closeConnection();
        if (AppLogger.isLoggable(Level.ALL)) {
            AppLogger.info(ErrorLogger.localize(-10266670252937L, table));
        }
    }

    @Override
    public final boolean isAvailable() {
        ReentrantLock lock = bufferLock;
        System.currentTimeMillis();
        try {
            int available;
            try {
                lock.lock();
                available = writeOffset - readOffset;
            } finally {
                lock.unlock();
            }
            return available > 0;
        } catch (Exception e) {
            ChecksumStrings.report(new StringBuilder(), ErrorLogger.localize(-6744797070217L, StringPool.table), e, AppLogger.INSTANCE);
            return false;
        }
    }
}
