package unnamed;

/**
 * The socket adapter for Conscrypt's TLS sockets.
 */
public class ConscryptSocketAdapter implements SocketAdapter {
}
