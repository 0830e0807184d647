/**
 * Thrown when a decrypted block carries corrupt padding.
 */
public class InvalidCipherTextException extends CryptoException {
    /**
     * Carries only a message; there is no no-argument form.
     */
    public InvalidCipherTextException(String message) {
        super(message);
    }
}
