package unnamed;

/**
 * Receives the monitoring events of keyset primitives.
 */
public interface MonitoringClient {
}
