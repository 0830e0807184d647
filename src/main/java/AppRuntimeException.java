/**
 * Unchecked exception that adds no fields, constructors or methods of its own.
 */
public class AppRuntimeException extends RuntimeException {

}
