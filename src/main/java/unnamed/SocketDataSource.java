/*
 * Serves two roles through the same untyped fields, so an instance must stay in one role. In the
 * socket role, connect splits an address into host and port and opens a TCP socket with its
 * streams. read, write and isAvailable reconnect with the address kept in view when needed, and
 * close drops the connection. In the tint role, built from a View, loadFromAttributes and the
 * setters fill TintInfo records, and applyTint applies the chosen record to the view's background.
 * In that role socket holds the internal tint, outputStream the support tint, inputStream a
 * scratch tint, tintManager the TintManager and port a resource id.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.WeakHashMap;
import java.util.logging.Level;

public final class SocketDataSource implements NepConnection {
    public Object tintManager;
    public Object socket;
    public Object outputStream;
    public Object view;
    public Object inputStream;
    /**
     * Port number in the socket role; in the tint role, the background resource id, with -1
     * meaning none.
     */
    public int port;

    /**
     * Tint role: keeps the view and the shared TintManager, with no background resource yet.
     */
    public SocketDataSource(View view) {
        this.port = -1;
        this.view = view;
        this.tintManager = TintManager.get();
    }

    /**
     * Socket role: all fields start empty, so connect must be given an address before read or
     * write can reconnect.
     */
    public SocketDataSource() {
    }

    @Override
    public int write(int length, byte[] buffer) {
        String[] keys = StringPool.entries;

        if ((Socket) this.socket == null) {
            AppLogger.warn(StringDecoder.decode(-206015797767309L, keys));
            // Try to reconnect
            int retryStatus = this.connect((String) this.view);

            // connect returns 1 or -1; on -1 the thread waits 1000 ms before the socket check
            // below gives up.
            if (retryStatus <= 0) {
                ByteUtil.sleep(1000);
            }

            if ((Socket) this.socket == null) {
                return -1;
            }
        }

        // Probes the input stream first, so a broken connection is caught before writing.
        int availableStatus = this.skipPending();

        if (availableStatus < 0) {
            return -1;
        }

        try {
            OutputStream outputStream = (OutputStream) this.outputStream;
            outputStream.write(buffer, 0, length);
            // Flushes so the bytes are sent now rather than left in a buffer.
            outputStream.flush();
        } catch (IOException ex) {
            AppLogger.warn(StringDecoder.decode(-206063042407565L, keys) + ex);
            this.close();
            return -1;
        }

        // FINE logging dumps the bytes as hex; INFO logs only the count.
        if (AppLogger.isLoggable(Level.FINE))
            AppLogger.debug(ByteUtil.toHex(1, buffer, 0, length));
        else if (AppLogger.isLoggable(Level.INFO))
            AppLogger.info(StringDecoder.decode(-205624955743373L, keys) + length);

        return length;
    }

    @Override
    public void reset() {
    }

    /**
     * Reads indexes 0, 1 and 2 of Styleables.ATTRIBUTES. Index 0 is a background resource id whose
     * tint list becomes the internal tint. Indexes 1 and 2 are a tint list and a tint mode set
     * directly on the view.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        View view = (View) this.view;
        Context context = view.getContext();
        int[] attributes = Styleables.ATTRIBUTES;
        MessageTemplate template = MessageTemplate.obtain(context, attrs, attributes, defStyleAttr);
        TypedArray array = template.typedArray;
        View target = (View) this.view;
        ViewTintCache.apply(target, target.getContext(), attributes, attrs, template.typedArray, defStyleAttr);

        try {
            if (array.hasValue(0)) {
                this.port = array.getResourceId(0, -1);
                TintManager manager = (TintManager) this.tintManager;
                Context managerContext = view.getContext();
                int resId = this.port;
                ColorStateList list;
                // Lookups on the shared TintManager are made under its lock.
                synchronized (manager) {
                    list = manager.resourceManager.getTintList(managerContext, resId);
                }
                if (list != null)
                    this.setInternalBackgroundTint(list);

            }

            if (array.hasValue(1))
                ViewTintHelper.setBackgroundTintList(view, template.getColorStateList(1));

            if (array.hasValue(2)) {
                int modeValue = array.getInt(2, -1);
                PorterDuff.Mode mode = PorterDuffHelper.parseTintMode(modeValue, null);
                ViewTintHelper.setBackgroundTintMode(view, mode);
            }
        } finally {
            // Recycled in finally, so the styled attributes are released even if a lookup throws.
            template.recycle();
        }

    }

    public void setSupportBackgroundTintList(ColorStateList tintList) {
        // The support tint lives in outputStream and is created on first use; the list and its
        // flag are set together.
        if (this.outputStream == null) {
            this.outputStream = new TintInfo(0);
        }

        ((TintInfo) this.outputStream).tintList = tintList;
        ((TintInfo) this.outputStream).hasTintList = true;
        this.applyTint();
    }

    public void onSetBackgroundDrawable() {
        // A drawable set directly has no resource id, so the id and the internal tint are cleared.
        this.port = -1;
        this.setInternalBackgroundTint(null);
        this.applyTint();
    }

    /**
     * Does nothing without a background. If an internal tint exists and the view reports its own
     * tint list or mode, those are applied. Otherwise the support tint is applied if set, and
     * failing that the internal tint.
     */
    public void applyTint() {
        View view = (View) this.view;
        Drawable background = view.getBackground();
        if (background != null) {
            if (this.socket != null) {
                if (this.inputStream == null) {
                    this.inputStream = new TintInfo(0);
                }

                TintInfo info = (TintInfo) this.inputStream;
                // Cleared on every call so values from an earlier call do not linger.
                info.tintList = null;
                info.hasTintList = false;
                info.tintMode = null;
                info.hasTintMode = false;
                WeakHashMap viewMap = ViewTintCache.viewMap;
                ColorStateList list = ViewTintHelper.getBackgroundTintList(view);
                if (list != null) {
                    info.hasTintList = true;
                    info.tintList = list;
                }

                PorterDuff.Mode mode = ViewTintHelper.getBackgroundTintMode(view);
                if (mode != null) {
                    info.hasTintMode = true;
                    info.tintMode = mode;
                }

                if (info.hasTintList || info.hasTintMode) {
                    TintManager.applyToDrawable(background, info, view.getDrawableState());
                    return;
                }
            }

            TintInfo supportTint = (TintInfo) this.outputStream;
            if (supportTint != null) {
                TintManager.applyToDrawable(background, supportTint, view.getDrawableState());
            } else {
                TintInfo internalTint = (TintInfo) this.socket;
                if (internalTint != null)
                    TintManager.applyToDrawable(background, internalTint, view.getDrawableState());
            }
        }

    }

    /**
     * Returns 1 once connected and -1 on a bad address, a bad port or a connect error. The address
     * is saved in view first so later reconnects reuse it, and any existing socket is closed.
     */
    public int connect(String hostname) {
        String[] keys = StringPool.entries;

        AppLogger.info(StringDecoder.decode(-205358667771021L, keys) + hostname);

        this.view = hostname;

        // Disconnect
        this.close();

        // Needs exactly two parts: host and "5000" give port 5000, while a missing or extra
        // separator returns -1.
        String[] addressParts = hostname.split(StringDecoder.decode(-205496106724493L, keys));
        if ((addressParts != null) && (addressParts.length == 2)) {

            // Store address and host info
            this.tintManager = addressParts[0];
            try {
                // A non-numeric port returns -1 before any socket is made.
                this.port = Integer.parseInt(addressParts[1]);
            } catch (Exception ex) {
                StringDecoder.logException(-205126739537037L, new StringBuilder(), ex, AppLogger.INSTANCE);
                return -1;
            }

            try {
                InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName((String) this.tintManager), this.port);
                // The connect attempt waits at most 3499 ms.
                this.socket = new Socket();
                ((Socket) this.socket).connect(socketAddress, 3499);

                try {
                    this.outputStream = ((Socket) this.socket).getOutputStream();
                    this.inputStream = ((Socket) this.socket).getInputStream();
                } catch (IOException ex) {
                    AppLogger.warn(StringDecoder.decode(-205173984177293L, keys) + ex);
                    return -1;
                }

                // Reads time out after 100 ms until read sets its own timeout.
                try {
                    ((Socket) this.socket).setSoTimeout(100);
                } catch (SocketException ex) {
                    AppLogger.warn(StringDecoder.decode(-205289948294285L, keys) + ex);
                    return -1;
                }

            } catch (Exception ex) {
                // A resolve or connect failure clears host, socket and port, so the next call
                // starts unconnected.
                StringDecoder.logException(-204787437120653L, new StringBuilder(), ex, AppLogger.INSTANCE);
                this.tintManager = null;
                this.socket = null;
                this.port = 0;
                return -1;
            }

            return 1;
        } else {
            AppLogger.warn(StringDecoder.decode(-205487516789901L, keys) + hostname);
            return -1;
        }

    }

    /**
     * A null list removes the internal tint; otherwise the record in socket is created on demand
     * and updated.
     */
    public void setInternalBackgroundTint(ColorStateList tintList) {
        if (tintList != null) {
            if (this.socket == null) {
                this.socket = new TintInfo(0);
            }

            ((TintInfo) this.socket).tintList = tintList;
            ((TintInfo) this.socket).hasTintList = true;
        } else {
            this.socket = null;
        }

        this.applyTint();
    }

    public void setSupportBackgroundTintMode(PorterDuff.Mode tintMode) {
        if (this.outputStream == null) {
            this.outputStream = new TintInfo(0);
        }

        ((TintInfo) this.outputStream).tintMode = tintMode;
        ((TintInfo) this.outputStream).hasTintMode = true;
        this.applyTint();
    }

    /**
     * Stores the id in port and looks up its tint list, which becomes the internal tint; without a
     * TintManager the internal tint is cleared.
     */
    public void setBackgroundResource(int resId) {
        this.port = resId;
        TintManager manager = (TintManager) this.tintManager;
        ColorStateList list;

        if (manager != null) {
            Context context = ((View) this.view).getContext();
            synchronized (manager) {
                list = manager.resourceManager.getTintList(context, resId);
            }
        } else {
            list = null;
        }

        this.setInternalBackgroundTint(list);
        this.applyTint();
    }

    @Override
    public int skipPending() {
        try {
            ((InputStream) inputStream).available();
        } catch (Exception ex) {
            StringDecoder.logException(-205985732996237L, new StringBuilder(), ex, AppLogger.INSTANCE);
            return -1;
        }

        return 0;
    }

    /**
     * True only when at least one byte can be read without blocking. On an exception it returns
     * false, after one reconnect try if the stream is null.
     */
    @Override
    public boolean isAvailable() {
        System.currentTimeMillis();
        boolean isReady = false;
        try {
            isReady = ((InputStream) inputStream).available() > 0;
        } catch (Exception ex) {
            StringDecoder.logException(-204903401237645L, new StringBuilder(), ex, AppLogger.INSTANCE);
            if (inputStream == null) {
                // Try to reconnect
                int retryStatus = this.connect((String) this.view);

                if (retryStatus <= 0) {
                    ByteUtil.sleep(1000);
                }
            }
            return false;
        }

        if (!isReady) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Drops both stream references and closes the socket, which also closes its streams. Returns 1
     * when there was nothing to close or closing worked, and -1 on an IOException; the socket is
     * nulled in both cases.
     */
    @Override
    public int close() {
        String[] keys = StringPool.entries;
        outputStream = null;
        inputStream = null;
        // Close socket
        if (socket != null) {
            try {
                ((Socket) socket).close();
                AppLogger.warn(StringDecoder.decode(-204997890518157L, keys));
                socket = null;
            } catch (IOException ex) {
                AppLogger.warn(StringDecoder.decode(-204585573657741L, keys) + ex);
                socket = null;
                return -1;
            }
        }
        return 1;
    }

    /**
     * Returns the number of bytes read, 0 on a socket timeout, or -1 on failure. A missing socket
     * gets one reconnect try first, and other read errors reconnect but still return -1.
     */
    @Override
    public int read(byte[] buffer, int offset, int chunkSize, int timeout, boolean autoReconnect) {
        String[] keys = StringPool.entries;
        // Try to connect if not already connected
        if ((Socket) this.socket == null) {
            AppLogger.warn(StringDecoder.decode(-204735897513101L, keys));
            // Try to reconnect
            int retryStatus = this.connect((String) this.view);

            if (retryStatus <= 0) {
                ByteUtil.sleep(1000);
            }

            if ((Socket) this.socket == null) {
                return -1;
            }
        }

        int readBytes = 0;
        long startTime = System.currentTimeMillis();

        // Set the socket read timeout to the given timeout
        try {
            ((Socket) this.socket).setSoTimeout(timeout);
        } catch (SocketException ex) {
            AppLogger.warn(StringDecoder.decode(-206501129071757L, keys) + ex);
            this.close();
            return -1;
        }

        // Repeats while read returns 0 and hasTimedOut reports time remaining; InputStream.read
        // returns 0 only for a chunkSize of 0 and otherwise blocks until data, end of stream or
        // the socket timeout.
        do {
            try {
                readBytes = ((InputStream) this.inputStream).read(buffer, offset, chunkSize);
            } catch (SocketTimeoutException ex) {
                // A socket timeout returns 0 and keeps the connection open.
                AppLogger.warn(StringDecoder.decode(-206612798221453L, keys) + ex);
                return 0;

            } catch (Exception ex) {
                StringDecoder.logException(-206183301491853L, new StringBuilder(), ex, AppLogger.INSTANCE);

                int retryStatus = this.connect((String) this.view);

                if (retryStatus <= 0) {
                    ByteUtil.sleep(1000);
                }

                return -1;
            }
        } while ((readBytes == 0) && (!ByteUtil.hasTimedOut(timeout, startTime)));

        if (readBytes > 0) {
            if (AppLogger.isLoggable(Level.FINE)) {
                AppLogger.debug(ByteUtil.toHex(0, buffer, offset, readBytes));
            } else if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info(StringDecoder.decode(-206230546132109L, keys) + readBytes);
            }
        } else if (readBytes == 0) {
            AppLogger.info(StringDecoder.decode(-206333625347213L, keys));
        } else {
            // A negative count means end of stream, so the connection is closed and that value is
            // returned.
            AppLogger.warn(StringDecoder.decode(-205912718552205L, keys) + readBytes);
            this.close();
        }
        return readBytes;
    }

    /**
     * Support tint list, or null when no support tint has been set.
     */
    public ColorStateList getSupportBackgroundTintList() {
        return this.outputStream != null ? ((TintInfo) this.outputStream).tintList : null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        return this.outputStream != null ? ((TintInfo) this.outputStream).tintMode : null;
    }
}
