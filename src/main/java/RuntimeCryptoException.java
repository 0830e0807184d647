/**
 * Unchecked exception with an optional message; base of the data-length exception DataLengthException.
 */
public class RuntimeCryptoException extends RuntimeException {
    /**
     * No message, so getMessage returns null.
     */
    public RuntimeCryptoException() {
    }

    public RuntimeCryptoException(String message) {
        super(message);
    }
}
