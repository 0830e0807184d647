/*
 * Opens an HTTP connection through the given factory up to three times and returns the first
 * connection obtained. Only an IOException leads to another try, each followed by
 * Sleeper.sleep(1000), and after the third the last one is wrapped in a ConnectionException.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Performs basic retries on connection attempts.
 */
public class RetryingConnector extends ApiRequest {

    public RetryingConnector(ConnectionFactory factory) {
        super(factory);
    }

    public HttpConnection doRequest(ConnectionFactory factory, String url, Hashtable headers) {
        IOException lastException = null;
        for (int i = 0; i < 3; i++) {
            try {
                DebugLog.log("Creating connection to " + url);
                HttpConnection conn = factory.openHttp(url, headers);
                DebugLog.log("Got Connection :" + conn);
                return conn;
            } catch (IOException ex) {
                DebugLog.log("Conn exp : " + ex + ":" + ex.getMessage());
                lastException = ex;
            }
            Sleeper.sleep(1000);
        }
        throw new ConnectionException(lastException);
    }

}
