package unnamed;

/**
 * Told when a {@link Connection} built by a {@link TransportFactory} connects or fails.
 */
public interface TransportConnectionListener {
}
