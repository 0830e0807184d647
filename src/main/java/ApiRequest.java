import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Base of the server requests: keeps the connection factory and opens each request through doRequest.
 */
public abstract class ApiRequest {
    public ConnectionFactory factory;

    public ApiRequest(ConnectionFactory factory) {
        this.factory = factory;
    }

    public abstract HttpConnection doRequest(ConnectionFactory factory, String url, Hashtable headers);

    /**
     * Subclasses get the factory given at construction, passed explicitly to doRequest.
     */
    public HttpConnection sendRequest(String url, Hashtable headers) {
        return doRequest(factory, url, headers);
    }
}
