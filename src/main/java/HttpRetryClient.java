/*
 * Opens a POST connection through ConnectionFactory with up to five attempts, sleeping one second
 * after each IOException. After the fifth failure it throws ConnectionException wrapping the last
 * exception.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class HttpRetryClient {
	public HttpConnection openConnectionWithRetry(String url, Hashtable headers) {
		IOException storedException = null;
		int tries = 0;
		while (tries < 5) {
			try {
				return ConnectionFactory.getInstance().openPost(url, headers);
			} catch (IOException e) {
				storedException = e;
				Sleeper.sleep(1000);
				tries++;
			}
		}
		throw new ConnectionException(storedException);
	}
}
