/*
 * Static helpers for severe logging straight to AppLogger and for splitting a reader frame's text
 * into a two-character code and the rest. They also hold a default monitor and a shared,
 * thread-safe registry of keysets.
 */
package unnamed;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/** Exception logging, the fields of a card reader's answer frame, and the monitored keysets. */
public class ErrorLogger2 {

    public static void logException(String message, Exception e) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(message + e);
        }
    }

    /** The two characters that open the frame's text. */
    public static String getMessageCode(Frame frame) {
        // Throws when the text has fewer than two characters; text "A1234" gives "A1" here, and
        // getSerialNumber gives "234".
        return frame.text().substring(0, 2);
    }

    /** The text that follows the message code; throws when the frame carries none. */
    public static String getSerialNumber(Frame frame) {
        String text = frame.text();
        // A text of exactly two characters holds only the code, so it is refused like a shorter
        // one.
        if (text.length() <= 2) {
            throw new IllegalArgumentException("no serial number in " + text);
        }
        return text.substring(2);
    }

    /** The monitor of keyset primitives while no monitoring client records their outcomes. */
    public static final Monitor DEFAULT_MONITOR = new Monitor() {
    };

    /** The keysets that carry monitoring annotations, registered as their primitives are made. */
    public static final Set<KeysetData> monitoredKeysets = ConcurrentHashMap.newKeySet();

    public static void registerKeyset(KeysetData keyset) {
        // The set is concurrent, so registering from any thread is allowed, and an equal keyset is
        // kept once.
        monitoredKeysets.add(keyset);
    }
}
