/*
 * Sends one SOAP request over HTTPS and returns the decoded reply in a SoapResult. soapCall
 * encodes soapPayload as text and wraps it as the single property of an XmlRequest or
 * XmlZLARequest method. It executes the request through a transport kept for reuse across calls,
 * using a static socket factory shared by every instance; either one is rebuilt when missing or
 * while recreateFactory is set. A failed call is retried once on a fresh factory and transport,
 * except on a timeout or when the read timeout exceeds ConnectionConstants.timeoutMillis, and a
 * failed retry returns callResponse 39 instead of throwing.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Locale;
import java.util.logging.Level;

import javax.net.ssl.SSLHandshakeException;

public final class SoapChannel {
    /**
     * Set in the constructor from the local server property, and passed to every SSLSocketFactory
     * this class creates.
     */
    public boolean allowInsecure;
    public boolean secureCommunication;
    /**
     * This is the only field equals compares, so two channels are equal whenever their keep-alive
     * flags match.
     */
    public final boolean keepAliveFlag;
    public String host;
    public String endpointPath;
    public byte[] soapPayload;
    public SoapTransport transport;
    public int readTimeout;
    public boolean recreateFactory;
    public int counter;
    /**
     * Static, so a rebuild in any channel replaces the factory for all of them.
     */
    public static SSLSocketFactory sslSocketFactory;

    /**
     * Filled lazily by initKeys, and only while still null, so later calls keep the first result.
     */
    public static byte[] keyMaterial16;
    public static byte[] keyMaterial32;

    /**
     * The system property that points NepWEB at a stand-in server on this machine (its URL); while
     * it is set, the server's certificate is not checked.
     */
    public static final String LOCAL_SERVER_PROPERTY = "sylavex.nepweb.url";

    public SoapChannel(boolean keepAliveFlag) {
        this.counter = 0;
        this.keepAliveFlag = keepAliveFlag;
        this.allowInsecure = System.getProperty(LOCAL_SERVER_PROPERTY) != null;
    }

    public static void initKeys() {
        int i = 0;
        if (keyMaterial32 == null) {
            keyMaterial32 = new byte[32];
            for (int j = 0; j < keyMaterial32.length; j++) {
                // keyMaterial32 is filled in reverse: the XOR for index j goes to slot 31 - j, so
                // index 0 ends up in the last slot.
                keyMaterial32[31 - j] = (byte) ((tableC[j] ^ tableA[j]) & 255);
            }
        }
        if (keyMaterial16 == null) {
            keyMaterial16 = new byte[16];
            while (i < keyMaterial16.length) {
                // keyMaterial16 keeps the index order of its two tables.
                keyMaterial16[i] = (byte) ((tableD[i] ^ tableB[i]) & 255);
                i++;
            }
        }
    }

    public final SoapResult soapCall(String address, boolean zla, String path) throws Exception {
        String[] hostParts = address.split(":");
        // An address without a colon uses port 443. Otherwise the text after the first colon is
        // parsed as the port, so host:8443 gives 8443, and a non-numeric port throws
        // NumberFormatException.
        int port = hostParts.length == 1 ? 443 : Integer.parseInt(hostParts[1]);
        // The lowercased host, using the default locale, is kept for building factories; the
        // transport is given the host as written.
        this.host = hostParts[0].toLowerCase(Locale.getDefault());
        if (sslSocketFactory == null || this.recreateFactory) {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info("Getting SSLSocketFactory...");
            }
            sslSocketFactory = new SSLSocketFactory(this.allowInsecure, this.host);
        } else {
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info("The SSL socket factory is not null...");
            }
        }
        String payloadText = ByteUtil.encode(this.soapPayload);
        // zla selects the method name, SOAP action, request property name and expected response
        // property name together, so these four must stay paired.
        String methodName = zla ? "XmlZLARequest" : "XmlRequest";
        String soapAction = zla ? "\"xmlZLARequest\"" : "\"xmlRequest\"";
        SoapNode request = new SoapMethodInfo("http://www.sylavex.com/nepweb/schemas", methodName);
        PropertyEntry property = new SoapProperty();
        if (!zla) {
            property.name = "xmlRequest";
            property.value = payloadText;
            property.type = payloadText.getClass();
            request.properties.addElement(property);
        } else {
            property.name = "xmlZLARequest";
            property.value = payloadText;
            property.type = payloadText.getClass();
            request.properties.addElement(property);
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope();
        envelope.methodInfo = request;
        // recreateFactory is not cleared here, so while it is set, every call builds a new factory
        // and a new transport.
        if (this.transport == null || this.recreateFactory) {
            String transportHost = hostParts[0];
            int timeout = this.readTimeout;
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info("getHttpsTransportSE() Creating a keep alive HTTPS transport SE...");
                if (sslSocketFactory == null) {
                    AppLogger.info("getHttpsTransportSE() sslSocketFactory is null");
                } else {
                    AppLogger.info("getHttpsTransportSE() sslSocketFactory is not null");
                }
            }
            this.transport = new SoapTransport(transportHost, port, path, timeout, sslSocketFactory);
        } else if (AppLogger.isLoggable(Level.INFO)) {
            AppLogger.info("httpTransportSE will be reuse");
        }
        try {
            this.transport.execute(soapAction, envelope);
        } catch (IOException e) {
            String firstFailure = "SoapChannel.call() first httpTransportSE.call() -> " + e;
            AppLogger.warning(firstFailure);
            if (e instanceof SocketTimeoutException) {
                String message = e.getMessage();
                // Timeouts are never retried. A timeout whose message is not exactly one of these
                // two texts is first logged at severe level.
                if (!"Read timed out".contentEquals(message) && !"failed to connect to".contentEquals(message)) {
                    if (AppLogger.isLoggable(Level.SEVERE)) {
                        AppLogger.severe("Unknown SocketTimeoutException :" + e);
                    }
                }
                throw e;
            }
            if (e instanceof SSLHandshakeException) {
                AppLogger.warning("SoapChannel.call() first httpTransportSE.call() Handshake failed :" + e);
            }
            AppLogger.warning("SoapChannel.call() The keepalive connection was closed --> create a new connection " + e);
            int timeout = this.readTimeout;
            // Only a read timeout at or below ConnectionConstants.timeoutMillis gets a retry; a
            // longer one rethrows the first error.
            if (timeout > ConnectionConstants.timeoutMillis) {
                AppLogger.warning("SoapChannel.call() Only one try");
                throw e;
            }
            // The retry replaces the shared factory and the stored transport before executing, so
            // both stay replaced even if the retry fails.
            sslSocketFactory = new SSLSocketFactory(this.allowInsecure, this.host);
            String retryHost = hostParts[0];
            int retryTimeout = this.readTimeout;
            if (AppLogger.isLoggable(Level.INFO)) {
                AppLogger.info("getHttpsTransportSE() Creating a keep alive HTTPS transport SE...");
                if (sslSocketFactory == null) {
                    AppLogger.info("getHttpsTransportSE() sslSocketFactory is null");
                } else {
                    AppLogger.info("getHttpsTransportSE() sslSocketFactory is not null");
                }
            }
            SoapTransport retryTransport = new SoapTransport(retryHost, port, path, retryTimeout, sslSocketFactory);
            this.transport = retryTransport;
            try {
                retryTransport.execute(soapAction, envelope);
            } catch (IOException e2) {
                String secondFailure = "SoapChannel.call() second httpTransportSE.call() -> " + e2;
                AppLogger.warning(secondFailure);
                // The second failure is not thrown; the caller sees callResponse 39 instead of the
                // 1 set on success.
                SoapResult failure = new SoapResult();
                failure.callResponse = 39;
                return failure;
            }
        }
        SoapNode response = (SoapMethodInfo) envelope.response;
        String responseName = zla ? "xmlZLAResponse" : "xmlResponse";
        Integer index = response.indexOf(responseName);
        // A reply without the expected response property throws RuntimeException rather than
        // returning a result.
        if (index == null) {
            throw new RuntimeException("illegal property: " + responseName);
        }
        String responseText = (String) ((SoapProperty) response.properties.elementAt(index.intValue())).value;
        SoapResult result = new SoapResult();
        result.callResponse = 1;
        result.response = ByteUtil.decode(responseText);
        return result;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof SoapChannel) {
            return ((SoapChannel) obj).keepAliveFlag == this.keepAliveFlag;
        }
        return false;
    }

    public static final byte[] tableA = new byte[32];

    // ------------------------------------------------------------------
    // Static key table used by initKeys() to derive 32-byte and 16-byte keys
    // by XOR-ing tableA/tableC and tableB/tableD respectively.
    // ------------------------------------------------------------------

    public static final byte[] tableB = new byte[16];

    public static final byte[] tableC = new byte[32];

    public static final byte[] tableD = new byte[16];
}
