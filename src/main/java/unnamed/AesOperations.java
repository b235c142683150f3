/*
 * Two static helpers: compress gzips a byte array in memory, and localize forwards to
 * TextLocalizer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

/** GZIP compression of request data, and localized messages. */
public class AesOperations {

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Read only after try-with-resources has closed the GZIP stream, because closing writes
        // the trailer; bytes taken inside the try would be incomplete.
        return out.toByteArray();
    }

    public static String localize(Locale locale, String language, MessageKey key) {
        return TextLocalizer.localize(locale, language, key);
    }
}
