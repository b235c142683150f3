/*
 * Key lookups that return each key's decimal digits, five names for one shared empty array, and
 * helpers that end a transaction's timing and test bit flags.
 */
package unnamed;

import android.content.Context;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;

import java.util.logging.Level;

/** Hidden strings: the tables hold no text; each key's token is its digits. */
public class StringTable {

    public static final String[] strings = new String[0];
    public static final String[] table = strings;
    public static final String[] values = strings;
    public static final String[] entries = strings;
    public static final String[] DATA = strings;

    public static String decode(long key) {
        return Long.toString(key);
    }

    public static String load(long key) {
        return Long.toString(key);
    }

    public static String preload(long key) {
        return Long.toString(key);
    }

    public static String resolve(long key) {
        return Long.toString(key);
    }

    /** Ends the transaction that settings.beginTransaction() started, logging its outcome. */
    public static void finalizeResponse(TransactionRequest request, TransactionResponse response,
                                        DeviceInfo settings, Context context, UICallback uiCallback) {
        if (AppLogger.isLoggable(Level.INFO)) {
            // The elapsed time is now minus the start recorded in settings; for example, a start
            // at 1000 and now at 1250 logs 250 ms.
            AppLogger.info("Transaction " + request.getType() + " ended " + response.globalStatus + " in "
                    + (System.currentTimeMillis() - settings.transactionStartTime) + " ms");
        }
        // Reset to 0 even when nothing is logged.
        settings.transactionStartTime = 0;
    }

    public static boolean hasFlag(int value, int flag) {
        // True only when every bit of flag is set: value 6 with flag 2 is true, but with flag 3 it
        // is false because 6 & 3 = 2; flag 0 always gives true.
        return (value & flag) == flag;
    }
}
