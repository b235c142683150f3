/*
 * read fills the buffer, returns a count and may throw IOException; write and closeConnection
 * declare no exceptions.
 */
package unnamed;

import java.io.IOException;

/**
 * A byte link to a card reader.
 */
public interface Transport {
    void write(byte[] data);

    int read(byte[] buffer) throws IOException;

    void closeConnection();
}
