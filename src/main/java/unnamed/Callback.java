package unnamed;

import java.io.IOException;

/**
 * Told when a request fails.
 */
public interface Callback {
    void onFailure(IOException e);
}
