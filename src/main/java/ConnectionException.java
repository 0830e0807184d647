/**
 * Thrown when a connection cannot be established.
 */
public class ConnectionException extends Error {
	public ConnectionException(Exception cause) {
		super("Cannot Establish Connection :" + cause.getMessage());
	}
}
