/*
 * Builds a TLS SSLContext around one trust manager chosen at construction and passes every socket
 * and cipher suite call to that context's factory, so all its sockets share the same trust
 * decision.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets for the NepWEB calls. The server's certificate is checked by a
 * {@link TrustManagerChain} for the host, unless allowInsecure is set, which accepts any server.
 */
public class SSLSocketFactory extends javax.net.ssl.SSLSocketFactory {
    public final javax.net.ssl.SSLSocketFactory delegate;

    public SSLSocketFactory(boolean allowInsecure, String host) throws Exception {
        // With allowInsecure the checks have empty bodies and return normally for any chain, and
        // no accepted issuers are listed; otherwise checking the chain is left to
        // TrustManagerChain.
        X509TrustManager trustManager = allowInsecure ? new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } : new TrustManagerChain(new HostConfig(host));
        // If the context cannot be obtained or initialised, the checked exception propagates out
        // of the constructor.
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered; a null random source uses the
        // platform default.
        context.init(null, new TrustManager[] {trustManager}, null);
        this.delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; autoClose decides whether closing the TLS
     * socket also closes that one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
