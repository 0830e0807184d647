/**
 * Unchecked exception with an optional message; base of the data-length exception LabelItem.
 */
public class AppException extends RuntimeException {
    public AppException() {
    }

    public AppException(String message) {
        super(message);
    }
}
