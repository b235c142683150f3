/*
 * A SylavexRequest without fields; toString gives its fixed name, so every instance prints the
 * same.
 */
package unnamed;

import com.sylavex.common.client.model.SylavexRequest;

/**
 * Asks the terminal to abort the running transaction.
 */
public final class AbortRequest implements SylavexRequest {
    @Override
    public String toString() {
        return "AbortRequest";
    }
}
