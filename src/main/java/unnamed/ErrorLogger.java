/*
 * Stateless static helpers: severe-level logging through AppLogger, keyed messages written as the
 * key's digits, ISO 4217 conversions through java.util.Currency, Ably exception construction and a
 * dimension mapping.
 */
package unnamed;

import io.ably.lib.types.AblyException;
import io.ably.lib.types.ErrorInfo;

import java.util.Currency;
import java.util.logging.Level;

/** Error logging, and the currency look-ups and amount formatting the SDK shares. */
public class ErrorLogger {

    public static final String[] keys = new String[0];

    public static void logError(String message, Exception e, AppLogger logger) {
        // Nothing is built unless SEVERE is loggable; the message and the exception text are
        // joined with no separator.
        if (AppLogger.isLoggable(Level.SEVERE)) {
            logger.error(message + e);
        }
    }

    public static void logException(String message, Exception e, AppLogger logger) {
        logError(message, e, logger);
    }

    /** Logs the token of a hidden message (its key's digits) followed by the exception. */
    public static void log(long key, StringBuilder sb, Exception e) {
        // Appends to the caller's builder: text "x" and key 42 give "x42", then the exception.
        AppLogger.error(sb.append(key).append(e).toString());
    }

    /** Hidden strings: the token of the key's digits, nothing decoded. */
    public static String localize(long key, String[] table) {
        return Long.toString(key);
    }

    /** The ISO 4217 alphabetic code of a numeric code, or null when none has it. */
    public static String currencyAlphaOf(int numericCode) {
        // A linear scan that returns the first match, e.g. 978 gives "EUR".
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() == numericCode) {
                return currency.getCurrencyCode();
            }
        }
        return null;
    }

    /** The ISO 4217 numeric code of an alphabetic code, or 0 when it is unknown. */
    public static int currencyCodeOf(String alphaCode) {
        try {
            return Currency.getInstance(alphaCode).getNumericCode();
        } catch (Exception e) {
            // Catches the failure Currency.getInstance raises on a null or unknown code: "USD"
            // gives 840 and "ABC" gives 0.
            return 0;
        }
    }

    public static String formatAmount(int currencyCode, int fraction, long amount, String alpha) {
        return ByteUtil.formatAmount(currencyCode, fraction, amount, alpha);
    }

    public static AblyException createException(int statusCode, int code, String message) {
        // ErrorInfo takes the message, then the status, then the code, so the arguments are
        // reordered here.
        return AblyException.fromErrorInfo(new ErrorInfo(message, statusCode, code));
    }

    /**
     * The measure mode of a dimension behaviour: fixed (1), wrap content (2), match constraints (3)
     * and match parent (4) give 0 to 3; any other value gives -1.
     */
    public static int toSpecMode(int behavior) {
        // Wrap content (2) gives 1; 0 or 5 give -1.
        return behavior >= 1 && behavior <= 4 ? behavior - 1 : -1;
    }
}
