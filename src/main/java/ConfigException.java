/**
 * Thrown when the destination configuration cannot be parsed.
 */
public class ConfigException extends RuntimeException {
    /**
     * Unchecked, so callers of the parser are not forced to catch it.
     */
    public ConfigException(String message) {
        super(message);
    }
}
