/*
 * run is the thread body: it sets connected after claiming an interface, or logs and sets
 * connectionFailed. Callers wait for one of those flags before sending, because the connection and
 * endpoints stay null until run succeeds. sendFrame and receiveFrame then share the two bulk
 * endpoints.
 */
package unnamed;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

/**
 * A card reader on USB: run() opens its bulk endpoints, then frames go out with sendFrame and come
 * back with receiveFrame.
 */
public class UsbCardReader extends Thread {

    static final int ACK = 6;

    public final UsbDevice device;
    public final UsbManager usbManager;
    public final AppLogger logger;
    /**
     * Volatile because run writes it on this thread while the caller's thread polls it.
     */
    public volatile boolean connected;
    public volatile boolean connectionFailed;
    /**
     * Set before connected, so a thread that reads connected as true also sees the connection and
     * both endpoints.
     */
    UsbDeviceConnection connection;
    UsbEndpoint in;
    UsbEndpoint out;

    public UsbCardReader(UsbDevice device, UsbManager usbManager, AppLogger logger) {
        this.device = device;
        this.usbManager = usbManager;
        this.logger = logger;
    }

    @Override
    public void run() {
        for (int i = 0; i < device.getInterfaceCount() && !connected; i++) {
            UsbInterface usbInterface = device.getInterface(i);
            UsbEndpoint bulkIn = null;
            UsbEndpoint bulkOut = null;
            for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(j);
                // Only bulk endpoints count. With several in one direction, the last one found is
                // used.
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        bulkIn = endpoint;
                    } else {
                        bulkOut = endpoint;
                    }
                }
            }
            if (bulkIn != null && bulkOut != null) {
                UsbDeviceConnection opened = usbManager.openDevice(device);
                // openDevice gives null when the device cannot be opened; passing true forces the
                // claim away from a kernel driver.
                if (opened != null && opened.claimInterface(usbInterface, true)) {
                    connection = opened;
                    in = bulkIn;
                    out = bulkOut;
                    connected = true;
                }
            }
        }
        if (!connected) {
            if (AppLogger.isLoggable(Level.WARNING)) {
                logger.warn("Unable to open the card reader " + device.getDeviceName());
            }
            connectionFailed = true;
        }
    }

    /** Sends the frame; the reader's one-byte answer, or null when none came. */
    public Byte sendFrame(Frame frame) {
        // A negative count means the write failed. Both the write and the one-byte read wait up to
        // 2000 ms.
        if (connection.bulkTransfer(out, frame.bytes, frame.bytes.length, 2000) < 0) {
            return null;
        }
        byte[] answer = new byte[1];
        return connection.bulkTransfer(in, answer, 1, 2000) == 1 ? answer[0] : null;
    }

    /** The next frame from STX to its LRC, acknowledged; null on timeout or a bad LRC. */
    public Frame receiveFrame(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] buffer = new byte[64];
        boolean etxSeen = false;
        // Each read waits at most 200 ms, so the deadline is rechecked often. A timed-out read
        // returns a negative count, and the inner loop is skipped.
        while (System.currentTimeMillis() < end) {
            int read = connection.bulkTransfer(in, buffer, buffer.length, 200);
            for (int i = 0; i < read; i++) {
                // Bytes before STX are dropped; once a frame has started, every byte is kept.
                if (received.size() == 0 && buffer[i] != Frame.STX) {
                    continue;
                }
                received.write(buffer[i]);
                // etxSeen is set after a byte is stored, so the byte following ETX, the LRC,
                // completes the frame. Example: STX d1 ETX L ends at L.
                if (etxSeen) {
                    byte[] data = received.toByteArray();
                    int[] values = new int[data.length];
                    for (int k = 0; k < data.length; k++) {
                        // Bytes are widened with their sign: 0x9F becomes -97.
                        values[k] = data[k];
                    }
                    Frame frame = new Frame(false, values);
                    if (!frame.isValid()) {
                        // A frame that fails the check gets no ACK, and any bytes already read
                        // after it are dropped.
                        return null;
                    }
                    connection.bulkTransfer(out, new byte[]{ACK}, 1, 2000);
                    return frame;
                }
                etxSeen = buffer[i] == Frame.ETX;
            }
        }
        // The deadline has passed; any partial frame is discarded.
        return null;
    }
}
