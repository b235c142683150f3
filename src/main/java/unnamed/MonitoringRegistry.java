/*
 * INSTANCE is the single shared registry. Its AtomicReference lets threads swap the client without
 * locking.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the registered monitoring client; DEFAULT_CLIENT stands in while none is registered.
 */
public final class MonitoringRegistry {
    public static final MonitoringClient DEFAULT_CLIENT = new MonitoringClient() {
    };
    public static final MonitoringRegistry INSTANCE = new MonitoringRegistry();

    /**
     * Starts out holding null until a client is set.
     */
    public final AtomicReference<MonitoringClient> clientReference = new AtomicReference<>();
}
