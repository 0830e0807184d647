/**
 * Unchecked crypto exception, with or without a message.
 */
public class DataLengthException extends RuntimeCryptoException {
    public DataLengthException() {
    }
    
    public DataLengthException(String message) {
        super(message);
    }
}
