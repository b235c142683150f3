package unnamed;

/**
 * A client connection built by a {@link TransportFactory}.
 */
public interface Connection {
}
