package app.connection;

import java.util.Map;

/**
 * Where a socket connects: the URL, the headers of the upgrade request and the connect timeout.
 */
public class ConnectionParams {
    public final String url;
    public final Map<String, String> headers;
    public final int timeoutMillis;

    public ConnectionParams(String url, Map<String, String> headers, int timeoutMillis) {
        this.url = url;
        this.headers = headers;
        this.timeoutMillis = timeoutMillis;
    }
}
