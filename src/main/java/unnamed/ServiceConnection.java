package unnamed;

import java.io.IOException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * The HTTPS connection one SOAP call is sent on.
 */
public class ServiceConnection {
    public final Object value;

    public ServiceConnection(int port, String host, String path, int timeout) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https", host, port, path).openConnection();
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        this.value = connection;
    }

    public void setRequestHeader(String name, String value) {
        ((HttpsURLConnection) this.value).setRequestProperty(name, value);
    }

    public LinkedList<HttpHeader> getResponseHeaders() {
        LinkedList<HttpHeader> headers = new LinkedList<>();
        for (Map.Entry<String, List<String>> field : ((HttpsURLConnection) this.value).getHeaderFields().entrySet()) {
            for (String headerValue : field.getValue()) {
                headers.add(new HttpHeader(field.getKey(), headerValue));
            }
        }
        return headers;
    }
}
