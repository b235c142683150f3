/*
 * ProxySelector that picks a direct connection for every URI and ignores reports of failed
 * connections.
 */
package unnamed;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

public final class NoProxySelector extends ProxySelector {

    public static final NoProxySelector INSTANCE = new NoProxySelector();

    @Override
    public final void connectFailed(URI uri, SocketAddress socketAddress, IOException e) {
    }

    @Override
    public final List select(URI uri) {
        // A null URI throws IllegalArgumentException. Any other URI gets a one-element list
        // holding NO_PROXY.
        if (uri != null) {
            return CollectionsKt.listOf(Proxy.NO_PROXY);
        }
        throw new IllegalArgumentException("uri must not be null");
    }
}
