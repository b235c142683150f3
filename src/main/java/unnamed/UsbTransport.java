/*
 * Drives a USB device through Android's UsbManager: open checks permission, picks a
 * vendor-specific or CDC-data interface by vendor and product ID, claims it and finds bulk output
 * and input endpoints, then send and receive move data over them and close releases everything. In
 * chunked mode, the default, each transfer is a framed exchange: a 4-byte header holding a 4-bit
 * sequence number, an id and a little-endian length, sealed by the XOR checksum of encodeFrame and
 * checked by verifyChecksum, with each request tried up to three times. Otherwise send and receive
 * issue plain bulk transfers. writeBulk and readBulk split every transfer by the endpoints' max
 * packet sizes.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;

public final class UsbTransport {
    public final Context context;
    /**
     * Set to bulk by open and used there to choose which endpoints of the claimed interface to
     * take.
     */
    public int endpointType;
    /**
     * 4-bit counter shared by send and receive: advanced once per request, wrapping 15 to 0, and
     * reused unchanged across that request's retries so the reply can be matched against it.
     */
    public byte sequence;

    /**
     * Stay -1 until open finds the endpoints; writeBulk and readBulk use them as the per-transfer
     * chunk limit.
     */
    public int maxPacketSizeIn = -1;
    public int maxPacketSizeOut = -1;

    /**
     * Pending response length taken from the last successful status reply in chunked receive.
     */
    public int responseLength;

    /**
     * Selects the framed protocol in send and receive and the trailing zero-length read in
     * readBulk.
     */
    public boolean useChunkedMode = true;
    /**
     * Returned by requestUsbPermission; -1 means no grant recorded, and that method sets 0 itself
     * only when permission is already held.
     */
    public int permissionResult;
    public UsbManager usbManager = null;
    public UsbDevice device = null;
    /**
     * claimedInterface is the one actually claimed on deviceConnection and is released before that
     * connection closes; interfaceToUse is the one open selects.
     */
    public UsbInterface claimedInterface = null;
    public UsbInterface interfaceToUse = null;
    public UsbEndpoint endpointOut = null;
    public UsbEndpoint endpointIn = null;

    public UsbDeviceConnection deviceConnection = null;
    /**
     * Monitor and done flag for the permission wait, replaced by a fresh object on every request.
     */
    public PermissionState permissionState;
    /**
     * Attach/detach receiver, registered at most once by open and unregistered by close.
     */
    public UsbReceiver usbReceiver = null;

    public UsbTransport(Context context) {
        this.permissionResult = -1;
        // The application context is kept; the UsbManager comes from it and both receivers are
        // registered on it.
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        this.useChunkedMode = true;
    }

    public static UsbInterface findInterfaceByClass(UsbDevice usbDevice, int interfaceClass) {
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface intf = usbDevice.getInterface(i);
            // Subclass and protocol must both be 0; the first matching interface in index order
            // wins, and null is returned when none matches.
            if (intf.getInterfaceClass() == interfaceClass && intf.getInterfaceSubclass() == 0 && intf.getInterfaceProtocol() == 0) {
                return intf;
            }
        }
        PlatformHelper.e("Not found sepcial interface <interfaceClass=" + interfaceClass + " interfaceSubclass=0 interfaceProtocol=0");
        return null;
    }

    // Folds the XOR checksum of the length and payload bytes into the high nibbles of the first two header bytes.
    public static void encodeFrame(byte[] buf) {
        // dn is the whole frame size: the little-endian length in bytes 2-3 plus the 4 header
        // bytes.
        int dn = ((buf[2] & 255) | ((buf[3] << 8) & 65280)) + 4;
        byte checksum = 0;
        for (int i = 2; i < dn; i++) {
            checksum ^= buf[i];
        }
        int low0 = buf[0] & 15;
        byte second = buf[1];
        // Worked example: header {1, 0, 2, 0} with payload {0x10, 0x20} gives XOR 0x32 over bytes
        // 2-5; with low nibbles 1 and 0 the check byte is 0x33, so buf[0] becomes 0x31 and buf[1]
        // becomes 0x30.
        byte chk = (byte) (((byte) (checksum ^ low0)) ^ (second & 15));
        // The check byte's high nibble goes into buf[0]'s high nibble and its low nibble into
        // buf[1]'s high nibble; the low nibbles (sequence and id) are kept, and since buf[1] is
        // ORed in, callers must leave its high nibble clear.
        buf[0] = (byte) (low0 | (chk & 240));
        buf[1] = (byte) (((chk << 4) & 240) | second);
    }

    public static int getDeviceType(UsbDevice usbDevice) {
        // Classification uses only vendor and product ID, tested in this order; type 1 covers
        // every vendor not named here.
        if (usbDevice.getVendorId() == 4660 && usbDevice.getProductId() == 257) {
            return 2;
        }
        if (usbDevice.getVendorId() == 807) {
            return 3;
        }
        if (usbDevice.getVendorId() != 12216) {
            return 1;
        }
        // For vendor 12216 the top hex digit of the product ID (mask 0xF000) decides: 0x2000 gives
        // 5, anything else gives 4.
        if ((usbDevice.getProductId() & 61440) != 8192) {
            return 4;
        }
        return 5;
    }

    public static int verifyChecksum(byte[] buf) {
        // Uses the same layout as encodeFrame; the declared length must fit inside buf, or -2 is
        // returned before any byte past the array is read.
        int dn = ((buf[2] & 255) | ((buf[3] << 8) & 65280)) + 4;
        if (dn > buf.length) {
            PlatformHelper.e(ChecksumStrings.newBuilder(dn, "verify_checksum:dn=", ",buffer len=").append(buf.length).append(",dn > buffer len").toString());
            return -2;
        }
        byte checksum = 0;
        for (int i = 2; i < dn; i++) {
            checksum ^= buf[i];
        }
        byte first = buf[0];
        int low0 = first & 15;
        byte second = buf[1];
        int low1 = second & 15;
        // The recomputed check byte must equal the stored high nibbles joined back together; for
        // the encodeFrame example bytes 0x31, 0x30 both sides are 0x33, and a mismatch returns -1.
        if (((byte) (((byte) (checksum ^ low0)) ^ low1)) != ((byte) ((first & 240) | ((byte) ((second >> 4) & 15))))) {
            return -1;
        }
        // On success the high nibbles are stripped, so buf[0] and buf[1] hold just the sequence
        // and id that callers then compare directly.
        buf[0] = (byte) low0;
        buf[1] = (byte) low1;
        return 0;
    }

    public final int writeBulk(int len, byte[] buffer, int timeout) {
        int written = 0;
        while (written < len) {
            int remaining = len - written;
            // Example: len 1000 with a 512-byte max packet goes out as 512 then 488 bytes, each at
            // offset written.
            int size = remaining > this.maxPacketSizeOut ? this.maxPacketSizeOut : remaining;
            int ret = deviceConnection.bulkTransfer(endpointOut, buffer, written, size, timeout);
            // Any negative transfer result aborts the whole write with -1 and drops the count
            // already sent; a complete write returns len.
            if (ret < 0) {
                PlatformHelper.e("bulkTransfer-Out err:" + ret);
                return -1;
            }
            written += ret;
        }
        return written;
    }

    public final int requestUsbPermission(UsbDevice usbDevice) {
        // Reset on each call so the result reflects only this request.
        this.permissionResult = -1;
        this.permissionState = new PermissionState();
        this.permissionState.granted = false;
        if (usbManager.hasPermission(usbDevice)) {
            this.permissionResult = 0;
        } else {
            PlatformHelper.d();
            IntentFilter filter = new IntentFilter("com.android.usbcontroller.USB_PERMISSION");

            // A UsbReceiver in mode 1 is registered for the same action that the PendingIntent
            // broadcasts, so the permission answer from requestPermission is sent to it.
            UsbReceiver permissionReceiver = new UsbReceiver(this, 1);
            context.registerReceiver(permissionReceiver, filter);
            PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent("com.android.usbcontroller.USB_PERMISSION"), 0);
            usbManager.requestPermission(usbDevice, permissionIntent);
            synchronized (this.permissionState) {
                this.permissionState.granted = false;
            }
            try {
                synchronized (this.permissionState) {
                    // Waits in 1-second steps until permissionState.granted turns true or 20
                    // seconds pass; on timeout granted is forced true only to leave the loop, and
                    // permissionResult keeps its value, -1 unless it changed during the wait.
                    long timeout = System.currentTimeMillis() + 20000;
                    while (!this.permissionState.granted) {
                        this.permissionState.wait(1000);
                        if (timeout <= System.currentTimeMillis()) {
                            this.permissionState.granted = true;
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // Interruption ends the wait early, and the current permissionResult is still
                // returned.
                e.printStackTrace();
            }
        }
        return this.permissionResult;
    }

    /**
     * Requires device to be set first; every failure throws UsbException(1). Being synchronized
     * with send and receive, it cannot replace the connection during one of their transfers.
     */
    public final synchronized void open() throws UsbException {
        if (this.device == null) {
            PlatformHelper.e("not set device to be connected");
            throw new UsbException(1);
        } else if (requestUsbPermission(this.device) < 0) {
            PlatformHelper.e("requestPermission error");
            throw new UsbException(1);
        } else {
            int deviceType = getDeviceType(this.device);
            // Types 2 and 4 use a vendor-specific interface, 3 and 5 a CDC data interface; type 1
            // assigns nothing, so interfaceToUse keeps any earlier value and is null on a first
            // open, which throws below.
            if (deviceType == 2 || deviceType == 4) {
                this.interfaceToUse = findInterfaceByClass(this.device, UsbConstants.USB_CLASS_VENDOR_SPEC);
                this.endpointType = UsbConstants.USB_ENDPOINT_XFER_BULK;
            } else if (deviceType == 3 || deviceType == 5) {
                this.interfaceToUse = findInterfaceByClass(this.device, UsbConstants.USB_CLASS_CDC_DATA);
                this.endpointType = UsbConstants.USB_ENDPOINT_XFER_BULK;
            }
            if (this.interfaceToUse == null) {
                PlatformHelper.e("not set device to be connected");
                throw new UsbException(1);
            }
            // Any existing connection is released and closed first, so open can be called again on
            // the same transport.
            if (this.deviceConnection != null) {
                if (this.claimedInterface != null) {
                    this.deviceConnection.releaseInterface(this.claimedInterface);
                    this.claimedInterface = null;
                }
                this.deviceConnection.close();
                this.deviceConnection = null;
            }
            UsbDeviceConnection connect = usbManager.openDevice(this.device);
            if (connect != null) {
                // Claims without force first and forces, which detaches a kernel driver, only when
                // that fails.
                if (connect.claimInterface(this.interfaceToUse, false)) {
                    this.deviceConnection = connect;
                    this.claimedInterface = this.interfaceToUse;
                } else {
                    PlatformHelper.e("claim interface-false failed, try claim interface-true");
                    if (!connect.claimInterface(this.interfaceToUse, true)) {
                        PlatformHelper.e("claim interface-true failed");
                        connect.close();
                        PlatformHelper.e("claimInterface error");
                        throw new UsbException(1);
                    } else {
                        this.deviceConnection = connect;
                        this.claimedInterface = this.interfaceToUse;
                    }
                }
                this.claimedInterface.getEndpointCount();
                UsbEndpoint epOut = null;
                UsbEndpoint epIn = null;
                for (int i = 0; i < this.claimedInterface.getEndpointCount(); i++) {
                    UsbEndpoint ep = this.claimedInterface.getEndpoint(i);
                    // Indices 0 and 1 are always examined; from index 2 on, the scan stops as soon
                    // as both endpoints are found.
                    if (epOut != null && epIn != null && i >= 2) {
                        break;
                    }
                    ep.getType();
                    ep.getDirection();
                    ep.getEndpointNumber();
                    ep.getAddress();
                    if (ep.getType() == this.endpointType) {
                        // The first matching OUT endpoint becomes the output and sets
                        // maxPacketSizeOut; the first other matching endpoint, whatever its
                        // direction, becomes the input and sets maxPacketSizeIn.
                        if (epOut == null && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                            ep.getAddress();
                            this.maxPacketSizeOut = ep.getMaxPacketSize();
                            epOut = ep;
                        } else if (epIn == null) {
                            ep.getAddress();
                            this.maxPacketSizeIn = ep.getMaxPacketSize();
                            epIn = ep;
                        }
                    }
                }
                // Success needs only one of the two endpoints; the other may stay null, which send
                // or receive then reject through their own null checks.
                if (epOut == null && epIn == null) {
                    PlatformHelper.e("epOut & epIn Not found");
                } else if ((epOut != null && this.maxPacketSizeOut == -1) || ((epIn != null && this.maxPacketSizeIn == -1) || (epOut == null && epIn == null))) {
                    PlatformHelper.e("epOut or epIn max size Not found");
                } else {
                    this.endpointOut = epOut;
                    this.endpointIn = epIn;

                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
                    intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
                    // The attach/detach receiver is registered only once per transport; reopening
                    // keeps the existing one.
                    if (this.usbReceiver == null) {
                        this.usbReceiver = new UsbReceiver(this, 0);
                        this.context.registerReceiver(this.usbReceiver, intentFilter);
                        return;
                    }
                    return;
                }
                // After an endpoint failure the claimed connection stays in deviceConnection, so
                // close or the next open releases it.
                PlatformHelper.e("findEndpoints error");
                throw new UsbException(1);
            }
            PlatformHelper.e("open usb device failed");
            PlatformHelper.e("claimInterface error");
            throw new UsbException(1);
        }
    }

    /**
     * Reads up to len bytes into buff in chunks of at most maxPacketSizeIn and returns the count
     * read.
     */
    public final int readBulk(int len, byte[] buff, int timeout) {
        int recvlen = 0;
        while (recvlen < len) {
            int size = (len - recvlen > this.maxPacketSizeIn ? this.maxPacketSizeIn : len - recvlen);
            int ret = deviceConnection.bulkTransfer(endpointIn, buff, recvlen, size, timeout);
            // A zero or negative transfer ends the read: if data was already received the partial
            // count is returned, otherwise 0 for an empty transfer or -100 for an error.
            if (ret <= 0) {
                if (recvlen > 0) {
                    break;
                } else if (ret == 0) {
                    return 0;
                } else {
                    return -100;
                }
            } else {
                recvlen += ret;
            }
        }
        // Example: with a 64-byte max packet a 512-byte read ends on a packet boundary and
        // triggers the extra read, while a 20-byte read does not; the extra read's result is
        // ignored.
        if (recvlen > 0 && recvlen % this.maxPacketSizeIn == 0) {
            PlatformHelper.d();
            if (this.useChunkedMode) {
                PlatformHelper.d();
                // A read ending on a packet boundary is followed by a zero-length read.
                byte[] empty = new byte[0];
                deviceConnection.bulkTransfer(endpointIn, empty, 0, 10);
                PlatformHelper.d();
            }
        }
        return recvlen;
    }

    /**
     * Releases the interface before closing the connection, then unregisters the attach/detach
     * receiver; the fields are nulled, so a repeat call does nothing.
     */
    public final void close() {
        if (this.deviceConnection != null) {
            if (this.claimedInterface != null) {
                this.deviceConnection.releaseInterface(this.claimedInterface);
                this.claimedInterface = null;
            }
            this.deviceConnection.close();
            this.deviceConnection = null;
        }
        if (this.usbReceiver != null) {
            this.context.unregisterReceiver(this.usbReceiver);
            this.usbReceiver = null;
        }
    }

    /**
     * Chunked mode splits data into pieces of at most 508 bytes so that each frame with its 4-byte
     * header fits the 512-byte uartBuf. A failure before any chunk is acknowledged becomes
     * UsbException(2); a later failure stops with pos at the acknowledged byte count and no
     * exception, and empty data sends nothing.
     */
    public final synchronized void send(byte[] data) throws UsbException {
        int packet_sent_length;
        if (deviceConnection == null) {
            PlatformHelper.e("send error - mDeviceConnection==null");
            throw new UsbException(2);
        } else if (endpointOut == null) {
            PlatformHelper.e("send error -mEndpointOut==null");
            throw new UsbException(2);
        } else if (this.useChunkedMode) {
            byte[] uartBuf = new byte[512];
            int pos;
            int datalen = data.length;
            int uartSz;
            for (pos = 0; pos < datalen; pos += uartSz) {
                uartSz = datalen - pos;
                if (uartSz > 508) {
                    uartSz = 508;
                }
                // The payload sits at offset 4, behind the header that is rebuilt on each attempt.
                System.arraycopy(data, pos, uartBuf, 4, uartSz);
                byte[] cmdBuf = new byte[20];
                if (uartSz != 0) {
                    // One sequence number per chunk: retries resend the same value so the
                    // acknowledgment can be matched.
                    this.sequence = (byte) ((this.sequence + 1) & 15);
                    int error = 0;
                    int retry = 0;
                    while (true) {
                        // After three failed attempts uartSz becomes -1, which ends the outer loop
                        // below.
                        if (retry >= 3) {
                            uartSz = -1;
                            break;
                        }
                        uartBuf[0] = this.sequence;
                        // Byte 1 is 0 for these outgoing data frames; the length is little-endian,
                        // so 508 becomes the bytes 0xFC, 0x01.
                        uartBuf[1] = 0;
                        uartBuf[2] = (byte) (uartSz & 255);
                        uartBuf[3] = (byte) ((uartSz >> 8) & 255);
                        // encodeFrame overwrites the high nibbles of bytes 0 and 1, which is why
                        // the header is rewritten inside the retry loop before each encoding.
                        encodeFrame(uartBuf);
                        int cmdLen = writeBulk(uartSz + 4, uartBuf, 200);
                        if (cmdLen < 0) {
                            PlatformHelper.e("cmdBulkOut0 err:" + cmdLen + " seq:" + this.sequence + "\n");
                            if (error == 0) {
                                error = -1;
                            }
                        } else {
                            // Each chunk must be acknowledged by exactly 20 bytes with a valid
                            // checksum, id 2 and the chunk's own sequence; anything else counts as
                            // a failed attempt.
                            int replyLen = readBulk(20, cmdBuf, 200);
                            if (replyLen != 20) {
                                PlatformHelper.e("cmdBulkOut1 err:" + replyLen + " seq:" + this.sequence + "\n");
                                if (error == 0) {
                                    error = -2;
                                }
                            } else if (verifyChecksum(cmdBuf) < 0) {
                                PlatformHelper.e("cmdBulkOut verify err! seq:" + this.sequence + "\n");
                                if (error == 0) {
                                    error = -3;
                                }
                            } else if (cmdBuf[1] != 2) {
                                PlatformHelper.e("cmdBulkOut id err:" + cmdBuf[1] + " seq:" + this.sequence + "\n");
                                if (error == 0) {
                                    error = -4;
                                }
                            } else {
                                int cmdSequence = cmdBuf[0];
                                // A plain comparison works because verifyChecksum has already
                                // cleared the checksum nibble from cmdBuf[0].
                                if (cmdSequence == this.sequence) {
                                    break;
                                }
                                PlatformHelper.e("cmdBulkOut id err:" + cmdBuf[1] + "\n");
                                if (error == 0) {
                                    error = -5;
                                }
                            }
                        }
                        retry++;
                    }
                } else {
                    uartSz = 0;
                }
                // Example: a 1200-byte send goes out as 508, 508 and 184 bytes; if the second
                // chunk fails three times pos stays 508, and no exception follows.
                if (uartSz <= 0) {
                    PlatformHelper.e("cmdBulkOut ret:" + uartSz + "\n");
                    if (pos == 0) {
                        pos = uartSz;
                    }
                    break;
                }
            }
            packet_sent_length = pos;
        } else {
            // Unchunked mode writes everything in one writeBulk call with a 20-second timeout.
            packet_sent_length = writeBulk(data.length, data, 20000);
        }
        if (packet_sent_length < 0) {
            PlatformHelper.e("send error " + packet_sent_length);
            throw new UsbException(2);
        }
    }

    /**
     * Chunked mode first requests a status to learn the pending length, then pulls that many bytes
     * in framed chunks of at most 508; unchunked mode does one 1024-byte read. Only a status
     * failure whose first failing attempt was a write throws UsbException(3); other failures, a
     * missing connection or endpoint, and no data all give an empty array.
     */
    public final synchronized byte[] receive() throws UsbException {
        byte[] obj_read_buf;
        if (deviceConnection == null) {
            PlatformHelper.e("reset - mDeviceConnection==null");
            return new byte[0];
        } else if (endpointIn == null) {
            PlatformHelper.e("reset -mEndpointIn==null");
            return new byte[0];
        } else if (this.useChunkedMode) {
            // 65 bytes leaves room for the 20-byte status reply; the request itself is just the
            // 4-byte header with id 2 and length 0.
            byte[] cmdBuf = new byte[65];
            this.sequence = (byte) ((this.sequence + 1) & 15);
            int status = 0;
            for (int retry = 0; retry < 3; retry++) {
                cmdBuf[0] = this.sequence;
                cmdBuf[1] = 2;
                cmdBuf[2] = 0;
                cmdBuf[3] = 0;
                encodeFrame(cmdBuf);
                int cmdLen = writeBulk(4, cmdBuf, 200);
                if (cmdLen != 4) {
                    PlatformHelper.e("get status0 err:" + cmdLen + " seq:" + this.sequence + "\n");
                    if (status == 0) {
                        status = -1;
                    }
                } else {
                    // The status reply must be exactly 20 bytes, pass the checksum, echo the
                    // sequence and carry id 2.
                    int replyLen = readBulk(20, cmdBuf, 200);
                    if (replyLen != 20) {
                        PlatformHelper.e("get status1 err:" + replyLen + " seq:" + this.sequence + "\n");
                        if (status == 0) {
                            status = -2;
                        }
                    } else if (verifyChecksum(cmdBuf) != 0) {
                        PlatformHelper.e("status verfiy err seq:" + this.sequence + "\n");
                        if (status == 0) {
                            status = -3;
                        }
                    } else if (cmdBuf[0] != this.sequence) {
                        PlatformHelper.e("status seq err:" + this.sequence + " " + cmdBuf[0] + "\n");
                        if (status == 0) {
                            status = -4;
                        }
                    } else if (cmdBuf[1] != 2) {
                        PlatformHelper.e("status id err:" + cmdBuf[1] + "\n");
                        if (status == 0) {
                            status = -5;
                        }
                    } else {
                        this.responseLength = 0;
                        // The status reply carries the pending response length at offset 12.
                        this.responseLength = ByteReader.getInstance().readInt(12, cmdBuf);
                        ByteReader.getInstance().readInt(16, cmdBuf);
                        status = 0;
                        break;
                    }
                }
            }
            // status keeps the first error seen across attempts, so -1 means the first failing
            // attempt was a write; that case alone becomes null and then UsbException(3).
            if (status < 0) {
                PlatformHelper.e("cmdStatus=" + status);
                if (status == -1) {
                    obj_read_buf = null;
                } else {
                    obj_read_buf = new byte[0];
                }
            } else if (this.responseLength < 0) {
                PlatformHelper.e("status length err:" + this.responseLength + "\n");
                obj_read_buf = new byte[0];
            } else if (this.responseLength != 0) {
                ByteArrayOutputStream received = new ByteArrayOutputStream();
                int read_length = 0;
                byte[] uartBuf = new byte[512];
                while (read_length < this.responseLength) {
                    int uartSz = this.responseLength - read_length;
                    if (uartSz > 508) {
                        uartSz = 508;
                    }
                    this.sequence = (byte) ((this.sequence + 1) & 15);
                    int chunkError = 0;
                    int uart_ret_len;
                    int retry = 0;
                    while (true) {
                        if (retry >= 3) {
                            uart_ret_len = chunkError;
                            break;
                        }
                        uartBuf[0] = this.sequence;
                        // Request frame: id 1 and a 2-byte payload (length field 2) holding the
                        // wanted size little-endian, so 508 is sent as 0xFC, 0x01 in bytes 4-5.
                        uartBuf[1] = 1;
                        uartBuf[2] = 2;
                        uartBuf[3] = 0;
                        uartBuf[4] = (byte) (uartSz & 255);
                        uartBuf[5] = (byte) ((uartSz >> 8) & 255);
                        encodeFrame(uartBuf);
                        int uartLen = writeBulk(6, uartBuf, 200);
                        if (uartLen != 6) {
                            PlatformHelper.e("cmdBulkIn0 err:" + uartLen + " seq:" + this.sequence + "\n");
                            if (chunkError == 0) {
                                chunkError = -1;
                            }
                        } else {
                            // The reply can hold up to the wanted size plus the 4-byte header and
                            // lands in the same uartBuf, overwriting the request.
                            uartLen = readBulk(uartSz + 4, uartBuf, 200);
                            if (uartLen < 0) {
                                if (chunkError == 0) {
                                    chunkError = -2;
                                }
                            } else if (uartLen == 0) {
                                uart_ret_len = 0;
                                break;
                            } else if (verifyChecksum(uartBuf) < 0) {
                                PlatformHelper.e("cmdBulkIn verify err! seq:" + this.sequence + "\n");
                                if (chunkError == 0) {
                                    chunkError = -3;
                                }
                            } else if (uartBuf[0] != this.sequence) {
                                PlatformHelper.e("cmdBulkIn id err:" + uartBuf[0] + " seq:" + this.sequence + "\n");
                                if (chunkError == 0) {
                                    chunkError = -4;
                                }
                            } else {
                                int packet_type = uartBuf[1];
                                // Reply id 2 ends the read with no data; id 1 carries data; any
                                // other id counts as a failed attempt.
                                if (packet_type == 2) {
                                    uart_ret_len = 0;
                                    break;
                                } else if (packet_type == 1) {
                                    // Either way the data length comes out as the bytes read minus
                                    // the 4-byte header; e.g. 300 bytes read gives 296.
                                    int packet_recv_length = (uartBuf[2] & 255) | ((uartBuf[3] << 8) & 65280);
                                    uart_ret_len = uartLen - 4;
                                    if (uartLen == packet_recv_length + 4) {
                                        uart_ret_len = packet_recv_length;
                                    }
                                    break;
                                } else {
                                    PlatformHelper.e("cmdBulkIn seq err:" + uartBuf[1] + "\n");
                                    if (chunkError == 0) {
                                        chunkError = -5;
                                    }
                                }
                            }
                        }
                        retry++;
                    }
                    // A zero or failed chunk stops the loop; if nothing was read yet, read_length
                    // takes that value, and any non-positive total yields an empty array below.
                    if (uart_ret_len <= 0) {
                        if (read_length == 0) {
                            read_length = uart_ret_len;
                        }
                        break;
                    }
                    // Only the payload past the 4-byte header is appended.
                    received.write(uartBuf, 4, uart_ret_len);
                    read_length += uart_ret_len;
                }
                if (read_length > 0) {
                    obj_read_buf = received.toByteArray();
                } else {
                    obj_read_buf = new byte[0];
                }
            } else {
                // A pending length of zero returns an empty array after a 50 ms pause.
                SystemClock.sleep(50);
                obj_read_buf = new byte[0];
            }
            if (obj_read_buf != null) {
                return obj_read_buf;
            }
            PlatformHelper.e("recv -1 error");
            throw new UsbException(3);
        } else {
            byte[] readBuf = new byte[1024];
            // One read of up to 1024 bytes with a 100 ms timeout; a result of 0 or readBulk's -100
            // gives an empty array, and a short read is copied into an array of exactly readLen
            // bytes.
            int readLen = readBulk(1024, readBuf, 100);
            if (readLen > 0) {
                if (readLen != 1024) {
                    byte[] tmp_buf = new byte[readLen];
                    System.arraycopy(readBuf, 0, tmp_buf, 0, readLen);
                    readBuf = tmp_buf;
                }
                return readBuf;
            }
            return new byte[0];
        }
    }


}
