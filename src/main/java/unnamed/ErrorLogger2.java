package unnamed;

import java.util.logging.Level;

/** Exception logging, and the fields of a card reader's answer frame. */
public class ErrorLogger2 {

    public static void logException(String message, Exception e) {
        if (AppLogger.isLoggable(Level.SEVERE)) {
            AppLogger.error(message + e);
        }
    }

    /** The two characters that open the frame's text. */
    public static String getMessageCode(Frame frame) {
        return frame.text().substring(0, 2);
    }

    /** The text that follows the message code; throws when the frame carries none. */
    public static String getSerialNumber(Frame frame) {
        String text = frame.text();
        if (text.length() <= 2) {
            throw new IllegalArgumentException("no serial number in " + text);
        }
        return text.substring(2);
    }
}
