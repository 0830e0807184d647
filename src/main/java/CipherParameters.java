/**
 * Empty marker interface.
 */
public interface CipherParameters {
}
