/*
 * Keeps one RFCOMM Bluetooth link to a bonded device and serves it through the NepConnection read,
 * write, skipPending and close calls. connectDevice chooses the device: a terminal label, the
 * stored label, the only paired label, the first label under autoSelect, or a user menu. It may
 * run pairDevice, then calls startListening, which starts this object as a worker thread whose
 * run() opens the socket in rounds of up to six attempts. The caller polls the shared public
 * fields connected, aborted and status until the worker connects or gives up. read, write and
 * isAvailable call connectTo to rebuild the link when a stream is missing or fails, unless stopped
 * is set. disconnect closes everything and clears connected, which also lets run() start a new
 * round; constructing a new object interrupts the worker of the previous one.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.MessageCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;

public final class BluetoothConnection extends Thread implements NepConnection {

    /**
     * Constant true, so the discovery-mode menu shown before each pairDevice call in connectDevice
     * and pairDevice is never skipped.
     */
    public final boolean          discoverable = true;
    /**
     * Set by run() after the socket connects and nulled by disconnect(); a null value makes
     * isAvailable() and read() fall back to reconnecting.
     */
    public        InputStream     inputStream  = null;
    /**
     * Target device chosen by connectDevice() or pairDevice(); run() dereferences it on every
     * attempt, so it must be set before startListening(), or each attempt fails with an exception.
     */
    public        BluetoothDevice device       = null;
    /**
     * Gates the worker: while false, run() idles in 100 ms sleeps; startListening() sets it, and a
     * sixth failed attempt or a silent first read clears it.
     */
    public        boolean         running      = false;

    /**
     * Millisecond time of the previous write call, compared with a 60000 ms limit in write() to
     * decide on the 0xFF prefix; it starts at 0.
     */
    public long 	lastWriteTime = 0;
    /**
     * Set by run() once both streams are obtained and cleared first thing in disconnect(); the
     * wait loops in connectDevice() poll it, and run() stays in its idle wait while it is true.
     */
    public boolean connected = false;
    /**
     * Set when run() gives up after six failed attempts or read() sees nothing on a first read; it
     * ends the wait loops in connectDevice() without a connection.
     */
    public boolean aborted = false;
    /**
     * True from connect until the first read that returns bytes; a timed-out first read while it
     * is still true means the link has delivered nothing since connecting, and read() then shuts
     * it down.
     */
    public boolean dataSeen = false;
    /**
     * While set, read(), write() and isAvailable() do not reconnect on their own; reset() and
     * startListening() clear it.
     */
    public boolean stopped;
    /**
     * Set by run() together with inputStream; a null value makes write() try to reconnect before
     * sending.
     */
    public OutputStream outputStream = null;
    /**
     * Created anew on each attempt in run(); read() treats null as no link.
     */
    public BluetoothSocket socket;


    /**
     * Label of the chosen device; once set, connectDevice() skips the selection menu and looks the
     * device up by this label, and it stays set across calls unless a terminal label or a menu
     * answer replaces it.
     */
    public String deviceLabel = null;
    /**
     * Progress text written by run() and resetAdapter(); the wait loops in connectDevice() repost
     * the connecting message whenever it differs, ignoring case, from what they last showed.
     */
    public String status = null;


    /**
     * When true, connectDevice() takes the first paired label, shows no prompt for a disabled
     * adapter, returns false when nothing is paired, and shows no error menu.
     */
    public static boolean autoSelect;
    /**
     * Chooses between the three-option error menu and the getButtonLabels menu in connectDevice();
     * when false and nothing is paired, connectDevice() returns false without prompting.
     */
    public static boolean retryOnFailure;
    /**
     * Service UUID passed to createRfcommSocketToServiceRecord on every attempt in run().
     */
    public static final UUID SPP_UUID;
    /**
     * Latest constructed object; the constructor interrupts the previous one's worker, and close()
     * clears this only when called on the current object.
     */
    public static BluetoothConnection instance;

    static {
        // Runs before the decode below, which reads StringPool.table.
        StringPool.preload(-8634582680457L);
        instance = null;
        autoSelect = false;
        retryOnFailure = true;
        // The service name is a hidden string, so the UUID is the one named by that text.
        SPP_UUID = UUID.nameUUIDFromBytes(StringDecoder.decode(-8724776993673L, StringPool.table).getBytes());
    }



    /**
     * Detaches this object from the static instance, closes the streams and socket, then
     * interrupts the worker; it returns 1 in every case, including when this object is not the
     * current instance.
     */
    @Override
    public int close() {
        // Another object may already have replaced this one as instance; that case is only logged,
        // and the shutdown still proceeds.
        if (this == instance) {
            instance = null;
        }
        else {
            ChainedAppender.severe(-1595131282313L, AppLogger.instance);
        }
        disconnect();
        try {
            // The interrupt makes run()'s isInterrupted checks true and makes any sleep in run()
            // throw, so the worker leaves its loop and disconnects again on the way out.
            interrupt();
        }
        catch( Exception e ) {
            StringUtil.appendAndLog(new StringBuilder(), StringDecoder.decode(-637353575305L, StringPool.table), e, AppLogger.instance);
        }
        return 1;
    }

    /**
     * Polls available() instead of blocking on read so the timeout is honoured: the loop repeats
     * while nothing was read and ByteUtil.isTimedOut(timeout, tmCall) is false. It returns the
     * byte count, 0 when the wait ends empty, or -1 when there is no socket or the stream fails.
     */
    @Override
    public int read(final byte[] data, int off, final int length, int timeout, final boolean firstread) {
        final String[] table = StringPool.table;
        int read;
        final long tmCall;

        // With no socket and stopped clear, connectTo(null) runs the whole connectDevice() flow,
        // which may post UI prompts and block until the worker connects or aborts.
        if( this.socket == null ) {
            ChainedAppender.severe(-676008280969L, AppLogger.instance);

            if(!stopped)
                this.connectTo(null);

            if( this.socket == null )
                return -1;
        }




        // Start of the timeout window; the window is measured from here, not from the reconnect
        // above.
        tmCall = System.currentTimeMillis();
        do {
            try {

                // read() is called only when bytes are already buffered, so it does not sit
                // blocked past the timeout.
                if(this.inputStream.available() > 0 ) {
                    read = inputStream.read(data, off, length);

                } else {
                    // The 1 ms sleep per empty poll is applied only for timeouts above 10, so
                    // short timeouts poll without pausing.
                    if (timeout > 10)
                        ByteUtil.sleep(1);
                    read = 0;
                }
            }
            catch( SocketTimeoutException ste ) {
                AppLogger.severe(StringDecoder.decode(-731842855817L, table) + ste);
                return 0;
            }
            catch( Exception e ) {
                AppLogger.severe(StringDecoder.decode(-852101940105L, table) + e);
                disconnect();
                return -1;
            }
        }
        while( read == 0 && !ByteUtil.isTimedOut(timeout, tmCall) );

        // Any bytes received clear dataSeen, so later empty reads only log.
        if( read > 0 ) {
            this.dataSeen = false;

            if( AppLogger.isLoggable( Level.FINE ) )
                AppLogger.fine(ByteUtil.dump(0, data, off, read));
            else if( AppLogger.isLoggable( Level.INFO ) )
                AppLogger.info(StringDecoder.decode(-907936514953L, table) + read);
        }
        else if( read == 0 ) {
            AppLogger.info(StringDecoder.decode(-1011015730057L, table));
            if( firstread && this.dataSeen) {
                AppLogger.warning(StringDecoder.decode(-23173251977L, table));
                stopped = true;
                disconnect();
                aborted = true;
                this.running = false;
            }
        }
        else {
            AppLogger.severe(StringDecoder.decode(-186382009225L, table) + read );
            disconnect();
        }

        return read;
    }

    /**
     * Returns true only when bytes are buffered; false covers both an empty stream and every
     * failure.
     */
    @Override
    public boolean isAvailable() {
        try {
            return this.inputStream.available() > 0;
        } catch (Exception er) {
            final String[] table = StringPool.table;
            // A null stream shows up as an exception here; unless stopped, a reconnect is tried,
            // and if that still leaves no stream the 1 s sleep keeps callers that poll in a loop
            // from spinning. The result is false even when the reconnect succeeds.
            if( this.inputStream == null ) {
                if(!stopped)
                    this.connectTo(null);

                if( this.inputStream == null ) {
                    AppLogger.severe(StringDecoder.decode(-1380382917513L, table));
                    ByteUtil.sleep(1000);
                }
            }
            else
                StringUtil.appendAndLog(new StringBuilder(), StringDecoder.decode(-1483462132617L, table), er, AppLogger.instance);
        }
        return false;
    }

    /**
     * Reads and discards every byte already buffered so that stale input is not taken as the reply
     * to the next write. It returns 0 on success and -1 on any exception, including a null stream,
     * which write() treats as a reason to reconnect.
     */
    @Override
    public int skipPending() {
        final String[] table = StringPool.table;
        int count = 0;
        try {
            while (this.inputStream.available() > 0) {
                this.inputStream.read();
                ++count;
            }
            if (count > 0){
                AppLogger.severe(StringDecoder.decode(-250806518665L, table) + count);
            }
            return 0;
        } catch (Exception e) {
            StringUtil.appendAndLog(new StringBuilder(), StringDecoder.decode(-375360570249L, table), e, AppLogger.instance);
            return -1;
        }
    }

    /**
     * Only clears stopped; no reconnect happens here, but the next read, write or isAvailable call
     * may start one.
     */
    @Override
    public void reset() {
        if( AppLogger.isLoggable( Level.INFO ) )
            AppLogger.info(StringDecoder.decode(-4107687150473L, StringPool.table));
        this.stopped = false;
    }

    /**
     * Ensures an output stream, drains pending input, optionally prefixes padding, and writes,
     * retrying once after a reconnect. data must hold at least one element because data[0] is read
     * before any length check. It returns length as passed in, or -1.
     */
    @Override
    public int write(int length, byte[] data) {
        final String[] table = StringPool.table;
        int size;
        long tmOut;

        // A missing stream or a failed drain triggers connectTo(null) unless stopped; connectTo()
        // first closes whatever is left, so the drain failure case rebuilds the link from scratch.
        if (this.outputStream == null) {
            ChainedAppender.severe(-379655537545L, AppLogger.instance);

            if (!stopped)
                this.connectTo(null);
        } else if (skipPending() < 0) {
            if (!stopped)
                this.connectTo(null);
        }
        // Still no stream after the reconnect attempt means the link could not be rebuilt.
        if (this.outputStream == null) {
            return -1;
        }


        tmOut = System.currentTimeMillis();

        // After a minute without writes, a frame starting with 0x02 is preceded by 32 bytes of 0xFF
        if (data[0] == 2 && ByteUtil.isTimedOut(60000, this.lastWriteTime)) {
            // Example: a 10-byte frame becomes 42 bytes, with bytes 0 to 31 set to 0xFF and the
            // frame copied to positions 32 to 41.
            size = length + 32;
            byte[] BTPadding = new byte[size];
            System.arraycopy(data, 0, BTPadding, 32, length);
            for (int i = 0; i < 32; ++i) {
                BTPadding[i] = (byte) 0xff;
            }
            data = BTPadding;
        } else {
            size = length;
        }
        // Recorded before the send, so a failed send still counts as a write for the next padding
        // decision.
        this.lastWriteTime = tmOut;

        try {
            outputStream.write(data, 0, size);
        } catch (IOException e) {
            AppLogger.severe(StringDecoder.decode(-504209589129L, table) + e);
            if ((stopped ? -1 : this.connectTo(null)) < 0) {
                return -1;
            }
            else {
                try {
                    outputStream.write(data, 0, size);
                }
                catch( IOException e1 ) {
                    AppLogger.severe(StringDecoder.decode(-3862874014601L, table) + e1);
                    disconnect();
                    return -1;
                }
            }
        }

        if( AppLogger.isLoggable( Level.FINE ) )
            AppLogger.fine(ByteUtil.dump(1, data, 0, size));
        else if( AppLogger.isLoggable( Level.INFO ) )
            AppLogger.info(StringDecoder.decode(-3987428066185L, table) + size );

        // Callers get back their own length even when 32 extra bytes were sent.
        return length;
    }

    /**
     * Interrupting the previous object's worker makes its run() stop at the next interruption
     * check or sleep before this object takes over instance.
     */
    public BluetoothConnection() {
        if( instance != null )
            instance.interrupt();
        instance = this;
    }


    /**
     * With mode true it shows the code-pairing message, asks for a code (60 s) and pairs with it;
     * with false it shows the pairing hint and pairs with no code. After a fixed 7 s it checks the
     * bond and, if none exists, offers a menu whose first label re-runs this method recursively,
     * so each retry adds a nested call.
     */
    public void pairDevice(boolean mode) {
        final String[] table = StringPool.table;

        if (mode) {
            AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE,
                    MessageKey.PAIRING_INTRO.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry())) +
                            StringDecoder.decode(-33055766725513L, table) + MessageKey.PAIRING_QR_CODE_HINT.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()))
                            + StringDecoder.decode(-33064356660105L, table), MessageCode.BT_PAIRING_QR_CODE_MODE));

            String Result = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.KEYS_ENTRY, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.QR_CODE_ENTRY), 60000, false,
                    new String[]{MessageKey.VALIDATE.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()))}, MessageCode.BT_DISCOVERY_QR_CODE_ENTRY));
            // A null or empty entry skips pairing in this branch; device keeps its previous value
            // and the bond check below still runs on it.
            if (Result == null || Result.isEmpty()) {
                if (AppLogger.instance != null && AppLogger.isLoggable(Level.INFO))
                    AppLogger.info(StringDecoder.decode(-33218975482761L, table));
            } else {
                if (AppLogger.instance != null && AppLogger.isLoggable(Level.INFO))
                    AppLogger.info(StringDecoder.decode(-33107306333065L, table) + Result);
                // The entry may come back as the validate label followed by the code; when the
                // first piece equals the localized validate label, ignoring case, and a second
                // piece exists, only the second piece is used. Pieces after the second are
                // dropped.
                final String[] items = Result.split(StringDecoder.decode(-33210385548169L, table));
                if ((items.length > 1) && (items[0].equalsIgnoreCase(MessageKey.VALIDATE.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()))))) {
                    Result = items[1];
                }

            }

            if (Result != null && !Result.isEmpty()) {
                this.device = new BluetoothScanner().pair(AppLogger.instance, AppContext.context, Result);
            }

            } else {
            AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE,
                    MessageKey.PAIRING_INTRO.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry())) +
                            StringDecoder.decode(-33390774174601L, table) + MessageKey.PAIRING_HINT.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()))
                            , MessageCode.BT_PAIRING));

            // Without a code, BluetoothScanner.pair receives null.
            this.device = new BluetoothScanner().pair(AppLogger.instance, AppContext.context, null);
        }

        // The 7 s pause gives the bonding time to finish before getBondState() is read.
        ByteUtil.sleep(7000);
        if (this.device != null && this.device.getBondState() == BluetoothDevice.BOND_BONDED)
            return;
        else {
            final String[] items = UiMessages.getButtonLabels(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()));
            String ButtonLabel = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.BT_ERROR), 120000, false, items, MessageCode.BT_PAIRING_ERROR_DIALOG));
            // A null or empty answer, such as a dialog timeout, only logs; stopped stays clear, so
            // later calls may still reconnect.
            if( ButtonLabel == null || ButtonLabel.isEmpty() ) {
                if( AppLogger.isLoggable( Level.INFO ) ) {
                    AppLogger.info(StringDecoder.decode(-1290188604297L, table));
                }
            }
            else
            if( ButtonLabel.equalsIgnoreCase( items[0] ) ) {
                if( AppLogger.isLoggable( Level.INFO ) ) {
                    AppLogger.info(StringDecoder.decode(-33365004370825L, table));
                }

                if( this.discoverable ) {
                    final String[] items1 = UiMessages.getButtonTexts(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()));
                    ButtonLabel = AppContext.uiRequester.postUIRequest( new UIRequest( ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.DISCOVERY_MODE), 120000, false,
                            items1, MessageCode.BT_DISCOVERY_MODE ) );
                    if( ButtonLabel == null || ButtonLabel.isEmpty() ) {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-33472378553225L, table));
                        }
                    }
                    else {
                        if( ButtonLabel.equalsIgnoreCase(items1[0]) && AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-1801289712521L, table));
                        }
                        // The second discovery-mode label switches the retry to code entry; any
                        // other answer keeps the mode this call received.
                        if( ButtonLabel.equalsIgnoreCase(items1[1]) ) {
                            if( AppLogger.isLoggable( Level.INFO ) ) {
                                AppLogger.info(StringDecoder.decode(-2058987750281L, table));
                            }
                            mode = true;
                        }
                    }
                }
                this.pairDevice(mode);
            }
            else {
                if( AppLogger.isLoggable( Level.INFO ) ) {
                    AppLogger.info(StringDecoder.decode(-1187109389193L, table));
                }
                this.stopped = true;
            }
        }
    }

    /**
     * Returns true only when the worker reports a connection. It looks up the adapter, selects and
     * possibly pairs a device, starts the worker and waits, and on failure shows an error menu
     * that can retry recursively, pair, or stop. A null adapter returns false with no prompt.
     */
    public boolean connectDevice(ConnectedTerminal connectedTerminal) {
        final String[] table = StringPool.table;
        if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.info(StringDecoder.decode(-32892557968265L, table));
        }
        AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.CONNECTING), MessageCode.POSMATE_CONNECTION));

        BluetoothAdapter btAdapter;
        try {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                ChainedAppender.severe(-31951960130441L, AppLogger.instance);
            }
            e.printStackTrace();
            // The adapter lookup may need a Looper on the calling thread
            Looper.prepare();
            try {
                btAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception e1) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    ChainedAppender.severe(-32248312873865L, AppLogger.instance);
                }
                e1.printStackTrace();
                btAdapter = null;
            }
        }
        // A disabled adapter only gets an informational prompt, skipped under autoSelect, and the
        // method then returns false without checking again.
        if (btAdapter != null) {
            if( !btAdapter.isEnabled() ) {
                if( AppLogger.isLoggable( Level.SEVERE ) ) {
                    AppLogger.severe(StringDecoder.decode(-31410794251145L, table));
                }
                if( !autoSelect ) {
                    StringPool.preload(-31561118106505L);
                    AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.QUESTION, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.BT_DISABLED), 30000, false,
                            new String[]{MessageKey.VALIDATE.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()))}, MessageCode.BT_DISCOVERY));
                }
            }
            else {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.info(StringDecoder.decode(-31595477844873L, table));
                }

                // Cleared so a device from an earlier call is not reused when no label resolves
                // this time.
                this.device = null;
                final ArrayList<String> labelsLst = BluetoothScanner.pairedLabels(AppLogger.instance, btAdapter);
                // A Bluetooth terminal with a label overrides the stored label; a null or
                // non-Bluetooth terminal leaves it as it was.
                if( connectedTerminal != null && connectedTerminal.getConnectivity() == Connectivity.BT && connectedTerminal.getLabel() != null )
                    this.deviceLabel = connectedTerminal.getLabel();

                // Several paired devices and no label: autoSelect takes the first, otherwise the
                // user picks from all labels (120 s). A null or empty answer leaves device null,
                // which leads to the error handling below.
                if (labelsLst.size() > 1 && this.deviceLabel == null) {
                    if (autoSelect) {
                        this.deviceLabel = labelsLst.get(0);
                    } else {
                        final String[] items1 = new String[labelsLst.size()];
                        int i = 0;

                        for (final Iterator<String> it = labelsLst.iterator(); it.hasNext(); ++i) {
                            items1[i] = it.next();
                        }

                        deviceLabel = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.SELECT_READER), 120000, false,
                                items1, MessageCode.MULTIPLE_CARD_READERS));
                    }

                    if( deviceLabel != null && !deviceLabel.isEmpty() ) {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-31870355751817L, table) + this.deviceLabel);
                        }
                        this.device = BluetoothScanner.findByLabel(AppLogger.instance, this.deviceLabel);
                    }
                    else {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-31651312419721L, table));
                        }
                    }
                }
                else if (labelsLst.size() <= 0) {
                    if (!retryOnFailure || autoSelect) {
                        return false;
                    } else {

                        final Language language = UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry());
                        String[] options;
                        // Ordinals 0, 1 and 3 to 8 get their own yes/no text; 2 and any other
                        // value fall back to Language.DEFAULT.
                        switch (language.ordinal()) {
                            case 0:
                            case 1:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                options = new String[]{MessageKey.YES.text(language),
                                        MessageKey.NO.text(language)
                                };
                                break;

                            default:
                                options = new String[]{MessageKey.YES.text(Language.DEFAULT),
                                        MessageKey.NO.text(Language.DEFAULT)
                                };
                                break;
                        }

                        final String ButtonLabel = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.QUESTION, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.NO_PAIRED_READER),
                                120000, false, options, MessageCode.BT_DISCOVERY));
                        // Only a non-empty answer other than the no label counts as yes.
                        if (ButtonLabel == null || ButtonLabel.isEmpty() || ButtonLabel.equalsIgnoreCase(options[1])) {

                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.info(StringDecoder.decode(-30800908895113L, table));
                            }
                        } else {
                            if (AppLogger.isLoggable(Level.INFO)) {
                                AppLogger.info(StringDecoder.decode(-30994182423433L, table));
                            }
                            boolean mode = false;

                            if (this.discoverable) {
                                final String[] items1 = UiMessages.getButtonTexts(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()));
                                final String ButtonLabel1 = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.DISCOVERY_MODE), 120000,
                                        false,
                                        items1, MessageCode.BT_DISCOVERY_MODE));
                                if (ButtonLabel1 == null || ButtonLabel1.isEmpty()) {
                                    if (AppLogger.isLoggable(Level.INFO)) {
                                        AppLogger.info(StringDecoder.decode(-31191750919049L, table));
                                    }
                                } else {
                                    if (ButtonLabel1.equalsIgnoreCase(items1[0]) && AppLogger.isLoggable(Level.INFO)) {
                                        AppLogger.info(StringDecoder.decode(-34670674428809L, table));
                                    }
                                    if (ButtonLabel1.equalsIgnoreCase(items1[1])) {
                                        if (AppLogger.isLoggable(Level.INFO)) {
                                            AppLogger.info(StringDecoder.decode(-34928372466569L, table));
                                        }
                                        mode = true;
                                    }
                                }
                            }
                            this.pairDevice(mode);
                        }
                    }
                }
                else if (labelsLst.size() == 1 || this.deviceLabel != null) {
                    // With one paired label and no stored label, that label is taken.
                    this.device = BluetoothScanner.findByLabel(AppLogger.instance, this.deviceLabel != null ? this.deviceLabel : labelsLst.get(0));
                }

                // The worker is started only for a bonded device; a null or unbonded device goes
                // straight to the error handling.
                if (this.device != null && this.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.CONNECTING), MessageCode.POSMATE_CONNECTION));
                    this.startListening();

                    // Statustoshow starts as decoded text; the message is reposted only when
                    // status changes to something that differs from it ignoring case.
                    String Statustoshow = StringDecoder.decode(-35121645994889L, table);
                    boolean isConnected;
                    // This wait has no time limit of its own. It ends when run() connects or,
                    // after its six attempts, sets aborted, or when the worker has ended.
                    while (true) {
                        isConnected = this.connected;
                        if (isConnected || aborted || !isAlive()) {
                            break;
                        } else {

                            ByteUtil.sleep(100);
                            if (status != null && !Statustoshow.equalsIgnoreCase(status)) {
                                Statustoshow = status;

                                AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE, MessageKey.CONNECTING.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry())) + Statustoshow, MessageCode.POSMATE_CONNECTION));
                            }

                        }
                    }
                    // A wait that ends without a connection does not return here but falls through
                    // to the error menu.
                    if (isConnected) {
                        return true;
                    }
                }
                // Under autoSelect no error dialog is shown and the method returns false.
                if (!autoSelect) {

                    // Three labels per language, decoded from ChainedAppender.table; below, an
                    // answer equal to options[0] re-enters connectDevice(null), options[2] runs
                    // pairing, and any other non-empty answer stops.
                    final String[] optionTable = ChainedAppender.table;
                    final String[] options;
                    switch (UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()).ordinal()) {
                        case 0:
                            options = new String[]{StringDecoder.decode(-7917378647335247785L, optionTable), StringDecoder.decode(-7917378728939626409L, optionTable),
                                    StringDecoder.decode(-7917378759004397481L, optionTable)
                            };
                            break;
                        case 1:
                            options = new String[]{StringDecoder.decode(-7917378879263481769L, optionTable), StringDecoder.decode(-7917378960867860393L, optionTable),
                                    StringDecoder.decode(-7917378990932631465L, optionTable)
                            };
                            break;
                        case 3:
                            options = new String[]{StringDecoder.decode(-7917379274400473001L, optionTable), StringDecoder.decode(-7917379377479688105L, optionTable),
                                    StringDecoder.decode(-7917379416134393769L, optionTable)
                            };
                            break;
                        case 4:
                            options = new String[]{StringDecoder.decode(-7917379553573347241L, optionTable), StringDecoder.decode(-7917379630882758569L, optionTable),
                                    StringDecoder.decode(-7917379673832431529L, optionTable)
                            };
                            break;
                        case 5:
                            options = new String[]{StringDecoder.decode(-7917379776911646633L, optionTable), StringDecoder.decode(-7917379811271385001L, optionTable),
                                    StringDecoder.decode(-7917379849926090665L, optionTable)
                            };
                            break;
                        case 6:
                            options = new String[]{StringDecoder.decode(-7917379957300273065L, optionTable), StringDecoder.decode(-7917380047494586281L, optionTable),
                                    StringDecoder.decode(-7917380107624128425L, optionTable)
                            };
                            break;
                        case 7:
                            options = new String[]{StringDecoder.decode(-7917380210703343529L, optionTable), StringDecoder.decode(-7917380283717787561L, optionTable),
                                    StringDecoder.decode(-7917380335257395113L, optionTable)
                            };
                            break;
                        case 8:
                            options = new String[]{StringDecoder.decode(-7917380442631577513L, optionTable), StringDecoder.decode(-7917380511351054249L, optionTable),
                                    StringDecoder.decode(-7917380550005759913L, optionTable)
                            };
                            break;
                        default:
                            options = new String[]{StringDecoder.decode(-7917379111191715753L, optionTable), StringDecoder.decode(-7917379154141388713L, optionTable),
                                    StringDecoder.decode(-7917379175616225193L, optionTable)
                            };
                            break;
                    }


                    final String[] items1 =  UiMessages.getButtonLabels(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()));
                    final String ButtonLabel;
                    UIRequest request;
                    // Only the menu contents differ; the answer below is matched against the
                    // options array in both cases.
                    if (retryOnFailure) {
                        request = new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.BT_ERROR), 120000, false,
                                options, MessageCode.BT_ERROR_DIALOG);
                    } else {
                        request = new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.BT_ERROR), 120000, false,
                                items1, MessageCode.BT_ERROR_DIALOG);
                    }
                    ButtonLabel = AppContext.uiRequester.postUIRequest(request);
                    // A null or empty answer only logs and ends in return false with stopped
                    // unchanged.
                    if( ButtonLabel == null || ButtonLabel.isEmpty() ) {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-34082263909257L, table));
                        }
                    }
                    else if( ButtonLabel.equalsIgnoreCase(options[2]) ) {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-35125940962185L, table));
                        }
                        boolean mode = false;
                        if( this.discoverable ) {
                            final String[] items = UiMessages.getButtonTexts(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry()));
                            String ButtonLabel1;


                            ButtonLabel1 = AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MENU, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.DISCOVERY_MODE), 120000,
                                    false, items, MessageCode.BT_DISCOVERY_MODE));

                            if (ButtonLabel1 == null || ButtonLabel1.isEmpty()) {
                                if (AppLogger.isLoggable(Level.INFO)) {
                                    AppLogger.info(StringDecoder.decode(-34258357568393L, table));
                                }
                            } else {
                                if (ButtonLabel1.equalsIgnoreCase(items[0]) && AppLogger.isLoggable(Level.INFO)) {
                                    AppLogger.info(StringDecoder.decode(-34473105933193L, table));
                                }
                                if (ButtonLabel1.equalsIgnoreCase(items[1])) {
                                    if (AppLogger.isLoggable(Level.INFO)) {
                                        AppLogger.info(StringDecoder.decode(-33631292343177L, table));
                                    }
                                    mode = true;
                                }
                            }
                        }
                        this.pairDevice(mode);
                        if (this.device != null && this.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE, AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.CONNECTING), MessageCode.POSMATE_CONNECTION));
                            this.startListening();

                            String Statustoshow = StringDecoder.decode(-33824565871497L, table);
                            boolean isConnected;
                            while (true) {
                                isConnected = this.connected;
                                if (isConnected || aborted || !isAlive()) {
                                    break;
                                } else {
                                    ByteUtil.sleep(100);
                                    if (status != null && !Statustoshow.equalsIgnoreCase(status)) {
                                        Statustoshow = status;
                                        // The message keeps the localized connecting text minus
                                        // its last three characters, then a decoded separator,
                                        // then the status; for example a 13-character text keeps
                                        // its first 10.
                                        final int length = MessageKey.CONNECTING.text(UiMessages.resolveLanguage(Locale.getDefault().getLanguage(), AppContext.context.getResources().getConfiguration().locale.getCountry())).length();
                                        AppContext.uiRequester.postUIRequest(new UIRequest(ActionType.MESSAGE, StringUtil.concat(new StringBuilder().append(AesOperations.localize(AppContext.context.getResources().getConfiguration().locale, Locale.getDefault().getLanguage(), MessageKey.CONNECTING).substring(
                                                0, length - 3)), StringDecoder.decode(-33863220577161L, table), Statustoshow), MessageCode.POSMATE_CONNECTION));

                                    }
                                }
                            }
                            if (isConnected) {
                                return true;
                            }
                            else {
                                return false;
                            }
                        }

                    } else if( ButtonLabel.equalsIgnoreCase(options[0]) ) {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-33846040707977L, table));
                        }
                        return this.connectDevice(null);
                    }
                    else {
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-33949119923081L, table));
                        }
                        // Also blocks automatic reconnects until reset() or startListening().
                        this.stopped = true;
                    }
                }
            }
        }

        // Reached by every path that did not return a connection result earlier.
        return false;
    }


    /**
     * Resets the flags the worker reads so the next pass starts a fresh round of attempts rather
     * than idling.
     */
    public void startListening() {
        final String[] table = StringPool.table;
        AppLogger.warning(StringDecoder.decode(-32669219668873L, table));

        try	{
            this.stopped = false;
            this.running = true;
            this.aborted = false;
            // Flags are reset before start(), so a worker that is still alive picks up running
            // again on its next pass. Thread.start() may be called only once, so a worker whose
            // run() has returned cannot be restarted; the resulting exception is logged, and the
            // connect wait ends on the worker not being alive.
            if( !isAlive() )
                start();
        }
        catch( Exception e ) {
            StringUtil.appendAndLog(new StringBuilder(), StringDecoder.decode(-32789478753161L, table), e, AppLogger.instance);
        }
    }


    /**
     * Synchronized on this object, so concurrent calls from the worker, read() and write() do not
     * interleave their closes. connected is cleared first, which ends run()'s idle wait; if
     * running is still set, the worker immediately starts a new round.
     */
    public synchronized void disconnect() {
        if( AppLogger.isLoggable( Level.INFO ) ) {
            AppLogger.info(StringDecoder.decode(-4142046888841L, StringPool.table));
        }

        this.connected = false;

        // Each of the three closes is guarded separately so a failure in one still lets the others
        // run; a field is nulled only after its close succeeds, so a failed close leaves the old
        // reference in place.
        try {
            if (this.inputStream != null) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.info(StringDecoder.decode(-4292370744201L, StringPool.table));
                }
                this.inputStream.close();
                this.inputStream = null;
            }
        } catch (IOException e) {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info(StringDecoder.decode(-3308823233417L, StringPool.table) + e.getMessage());
            }
        }

        try {
            if (this.outputStream != null) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.info(StringDecoder.decode(-3484916892553L, StringPool.table));
                }
                this.outputStream.close();
                this.outputStream = null;
            }
        } catch (IOException e) {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info(StringDecoder.decode(-3673895453577L, StringPool.table) + e.getMessage());
            }
        }

        try {
            if (this.socket != null) {
                if (AppLogger.isLoggable(Level.INFO)) {
                    AppLogger.info(StringDecoder.decode(-3819924341641L, StringPool.table));
                }
                this.socket.close();
                this.socket = null;
            }
        } catch (IOException e) {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info(StringDecoder.decode(-2883621471113L, StringPool.table) + e.getMessage());
            }
        }

    }

    /**
     * Turns the default adapter off and back on, pausing 5 s after each step, so the caller blocks
     * for about 10 s; status is set so waiting loops can show it. A null adapter returns without
     * changing status.
     */
    public void resetAdapter()	{
        BluetoothAdapter btAdapter;
        try {
            btAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception e) {
            if (AppLogger.isLoggable(Level.SEVERE)) {
                ChainedAppender.severe(-5434832044937L, AppLogger.instance);
            }
            e.printStackTrace();
            // The adapter lookup may need a Looper on the calling thread
            Looper.prepare();
            try {
                btAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception e1) {
                if (AppLogger.isLoggable(Level.SEVERE)) {
                    ChainedAppender.severe(-4666032898953L, AppLogger.instance);
                }
                e1.printStackTrace();
                btAdapter = null;
            }
        }
        if( btAdapter == null )
            return;
        else {
            final String[] table = StringPool.table;
            status = StringDecoder.decode(-4928025904009L, table);

            if( AppLogger.isLoggable( Level.INFO ) )
                AppLogger.info(StringDecoder.decode(-8278100394889L, table));
            btAdapter.disable();
            ByteUtil.sleep(5000);

            if( AppLogger.isLoggable( Level.INFO ) )
                AppLogger.info(StringDecoder.decode(-8475668890505L, table));
            btAdapter.enable();
            ByteUtil.sleep(5000);
        }
    }


    /**
     * Worker loop. Each pass of the outer loop restarts the counter. Interruption ends the thread,
     * and a cleared running flag idles it. Failed attempts sleep 1 s and retry, attempt 4 first
     * resets the adapter, and the seventh pass aborts; after a success it waits until the link is
     * closed, then starts a new round. Example: attempts 1 to 3 fail, a roughly 10 s reset
     * precedes attempt 4, attempts 5 and 6 fail, and counter 7 sets aborted.
     */
    @Override
    public void run() {
        final String[] table = StringPool.table;
        if( AppLogger.isLoggable( Level.INFO ) )
            AppLogger.info(StringDecoder.decode(-3252988658569L, table));

        this.connected = false;
        this.aborted = false;
        this.running = true;

        try {
            attempts:
            while (true) {
                // The attempt counter starts again after an idle period or a closed connection
                int counter = 0;
                while (true) {
                    if( isInterrupted() )
                        break attempts;
                    // Going back to the outer loop also resets the counter, so a later
                    // startListening() gets a full six attempts.
                    if( !this.running ) {
                        Thread.sleep(100);
                        continue attempts;
                    }

                    ++counter;
                    if( AppLogger.isLoggable( Level.INFO ) ) {
                        AppLogger.info(StringDecoder.decode(-2424059970441L, table) + SPP_UUID );
                        if( this.device != null)
                            AppLogger.info(StringDecoder.decode(-2557203956617L, table) + this.device.getName());
                    }
                    try {
                        if( counter == 4 ) {
                            resetAdapter();
                        } else if( counter > 6 ) {
                            if( AppLogger.isLoggable( Level.INFO ) ) {
                                AppLogger.info(StringDecoder.decode(-2707527811977L, table));
                            }
                            disconnect();
                            aborted = true;
                            this.running = false;
                            continue;
                        }

                        status = StringDecoder.decode(-6375429882761L, table) + Integer.toString(counter);
                        if( AppLogger.isLoggable( Level.INFO ) ) {
                            AppLogger.info(StringDecoder.decode(-6371134915465L, table));
                        }

                        // A null device surfaces here as an exception and counts as a failed
                        // attempt like any other.
                        if ((this.socket = this.device.createRfcommSocketToServiceRecord(SPP_UUID)) == null )
                            throw new IOException(StringDecoder.decode(-6568703411081L, table));


                        // Blocks until the link is up or throws, which the catch below handles.
                        this.socket.connect();

                        if( AppLogger.isLoggable( Level.INFO ) )
                            AppLogger.info(StringDecoder.decode(-5658170344329L, table));

                        if( AppLogger.isLoggable( Level.INFO ) )
                            AppLogger.info(StringDecoder.decode(-5872918709129L, table));
                        this.outputStream = this.socket.getOutputStream();
                        this.inputStream = this.socket.getInputStream();

                        // Both streams are assigned before connected is set, so a caller that sees
                        // connected can use them.
                        this.connected = true;
                        this.dataSeen = true;

                    }
                    catch( Exception e ) {
                        if( AppLogger.isLoggable( Level.SEVERE ) )
                            AppLogger.severe(StringDecoder.decode(-6006062695305L, table) + e.getMessage());
                        disconnect();
                        Thread.sleep(1000);
                        continue;
                    }

                    // Stays here while the link is up; disconnect() from any caller or an
                    // interrupt ends the wait and begins a new round.
                    while( !isInterrupted() && this.connected ) {
                        Thread.sleep(100);
                    }
                    continue attempts;
                }
            }
        }
        catch( Exception e ) {
            if( AppLogger.isLoggable( Level.SEVERE ) )
                AppLogger.severe(StringDecoder.decode(-5061169890185L, table) + e);
        }
        // Closes anything left open whichever way the loop ended.
        disconnect();
        if( AppLogger.isLoggable( Level.INFO ) ) {
            AppLogger.info(StringDecoder.decode(-5207198778249L, table));
        }
    }

    /**
     * Always closes the current link first. Only an address starting with a decoded prefix becomes
     * a Bluetooth terminal, after String.replace substitutes every occurrence of a decoded text; a
     * null or other address leaves the terminal null, so connectDevice() reuses the stored label.
     * Returns 1 on connection and -1 otherwise.
     */
    public int connectTo(final String addr) {
        disconnect();
        ConnectedTerminal term = null;
        if( addr != null ) {
            final String[] table = StringPool.table;
            if( addr.startsWith( StringDecoder.decode(-1358908081033L, table) ) )
                term = new ConnectedTerminal(Connectivity.BT, ClientType.ALLPOS, addr.replace(StringDecoder.decode(-1350318146441L, table), StringDecoder.decode(-1376087950217L, table)));
        }
        return this.connectDevice(term) ? 1 : -1;
    }
}
