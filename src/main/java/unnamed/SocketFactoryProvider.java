/*
 * The contract for a source that checks a TLS socket and makes its SocketAdapter.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

/**
 * Tells whether it handles a TLS socket, and gives the adapter for one it handles.
 */
public interface SocketFactoryProvider {

    boolean isSupported(SSLSocket socket);

    SocketAdapter createAdapter(SSLSocket socket);
}
