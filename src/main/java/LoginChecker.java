import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Checks whether the login details of a destination are accepted.
 */
public class LoginChecker extends RetryingConnector {
	public HttpConnection connection;

	public LoginChecker(ConnectionFactory factory) {
		super(factory);
	}

	public boolean checkLogin(CommunityEntry dest) {
		try {
			DebugLog.log("Checking login");
			// Checks only destinations that are complete or that need no login; all others return
			// false.
			if (dest.isComplete() || !dest.needsLogin()) {

				Hashtable headers = new Hashtable();
				headers.put("x-newbay-destination-id", dest.getId());
				headers.put("x-newbay-destination-username", dest.getUsername());
				headers.put("x-newbay-destination-password", dest.getPassword());

				connection = sendRequest(dest.getDestinationAuthUrl(), headers);

				System.out.println("Got connection, sending user:" + dest.getUsername()
						+ ",pass:"
						+ "****"
						+ ",id="
						+ dest.getId());

				// The connection is kept in the field while it is read, so cancel can close it.
				String response = new String(HttpUtils.readAllBytes(connection));
				System.out.println("Response:" + response);

				ResponseParser parser = new ResponseParser(response);
				if (parser.hasValue("Auth:")) {
					// Only the exact value "1" means logged in. A missing Auth value gives false.
					return parser.getValue("Auth:").equals("1");
				}
				else {
					return false;
				}

			}
			else {
				return false;
			}
		} catch (Throwable ouch) {
			// A request or a read that fails is no answer on the login: the caller hears of it.
			throw ouch;
		} finally {
			closeConnection();
		}
	}

	public void closeConnection() {
		HttpUtils.closeConnection(connection);
	}

}
