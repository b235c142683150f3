/*
 * Opens an HTTPS connection from host, port and path and prepares it for one request that has a
 * body and a response. Headers are set through setRequestHeader before the body is written, and
 * getResponseHeaders flattens the reply's header map afterwards. posClient is a static slot shared
 * by the whole process and unrelated to the connection.
 */
package unnamed;

import com.sylavex.common.client.controller.NepClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One HTTPS connection to a NepWEB host, as SoapTransport sends a request through it; and the
 * terminal client that AllPosClient registers.
 */
public class TaggedHolder {

    public static NepClient posClient;

    /** The connection, an HttpsURLConnection. */
    public final HttpURLConnection value;

    public TaggedHolder(int timeout, String host, String path, int port) throws IOException {
        value = (HttpURLConnection) new URL("https", host, port, path).openConnection();
        value.setUseCaches(false);
        value.setDoOutput(true);
        value.setDoInput(true);
        value.setConnectTimeout(timeout);
        // Both timeouts take the same value in milliseconds; zero means waiting without limit.
        value.setReadTimeout(timeout);
    }

    public void setRequestHeader(String name, String value) {
        this.value.setRequestProperty(name, value);
    }

    /** One HttpHeader for each value of each response header. */
    public LinkedList<HttpHeader> getResponseHeaders() {
        LinkedList<HttpHeader> headers = new LinkedList<>();
        // Reading the header map sends the request if it has not gone yet. A field with two
        // values, such as two Set-Cookie lines, becomes two entries.
        for (Map.Entry<String, List<String>> field : value.getHeaderFields().entrySet()) {
            for (String headerValue : field.getValue()) {
                headers.add(new HttpHeader(field.getKey(), headerValue));
            }
        }
        return headers;
    }
}
