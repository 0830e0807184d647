/**
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
public class TargetParseException extends RuntimeException {

    public TargetParseException(String message) {
        super(message);    
    }

}
