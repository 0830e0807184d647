/*
 * Opens connections through one lazily created shared instance. The HTTP helpers cast the result
 * to HttpConnection, turn a non-HTTP URL into an IOException, and set each Hashtable entry as a
 * request header.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class ConnectionFactory {

	/**
	 * Public and assignable, so replacing it changes which instance connect and getInstance use.
	 */
	public static ConnectionFactory instance;

	public static Connection connect(String url) throws IOException {
		return getInstance().openConnection(url);
	}

	public Connection openConnection(String url) throws IOException {
		return Connector.open(url);
	}

	public static ConnectionFactory getInstance() {
		if (instance == null) {
			instance = new ConnectionFactory();
		}
		return instance;
	}

	public HttpConnection openHttp(String url, Hashtable params)
			throws IOException {
		try {

			HttpConnection connection = (HttpConnection) openConnection(url);
			applyHeaders(params, connection);
			int responseCode;
			try {
				// Reading the response code sends the request; if that fails, the connection is
				// closed before the exception is rethrown.
				responseCode = connection.getResponseCode();
			} catch (IOException e) {
				HttpUtils.closeConnection(connection);
				throw e;
			}
			// On 307 or 302 the location header is followed with a fresh connection and the same
			// headers, after the first connection is closed. Any other code returns the open
			// connection for the caller to read and close.
			if (responseCode == HttpConnection.HTTP_TEMP_REDIRECT
					|| responseCode == HttpConnection.HTTP_MOVED_TEMP) {
				String redirectUrl = connection.getHeaderField("location");
				HttpUtils.closeConnection(connection);
				return openHttp(redirectUrl, params);
			}

			return connection;

		} catch (ClassCastException e) {
			throw new IOException("Not a HTTP request :" + e);
		}
	}

	public static void applyHeaders(Hashtable params,
			HttpConnection connection) {

		for (Enumeration iter = params.keys(); iter.hasMoreElements();) {
			final String key = iter.nextElement().toString();
			String value = params.get(key).toString();
			HttpUtils.setRequestHeader(connection, key, value);
		}

		
	}

	public HttpConnection openPost(String url, Hashtable params)
			throws IOException {
		try {

			HttpConnection connection = (HttpConnection) openConnection(url);
			// The request is not sent here; the caller writes any body and reads the response.
			connection.setRequestMethod(HttpConnection.POST);

			applyHeaders(params, connection);

			return connection;

		} catch (ClassCastException e) {
			throw new IOException("Not a HTTP request :" + e);
		}
	}

}
