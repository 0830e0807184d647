/**
 * Thrown when a decrypted block carries corrupt padding.
 */
public class ServiceException extends CryptoException {
    public ServiceException(String message) {
        super(message);
    }
}
