/*
 * Supplies Conscrypt socket adapters, but isSupported returns false for every socket after running
 * PlatformCheck.verify.
 */
package unnamed;

import javax.net.ssl.SSLSocket;

public final class SocketAdapterFactory implements SocketFactoryProvider {
    @Override
    public final boolean isSupported(SSLSocket socket) {
        PlatformCheck.verify();
        return false;
    }

    @Override
    public final SocketAdapter createAdapter(SSLSocket socket) {
        return new ConscryptSocketAdapter();
    }
}
