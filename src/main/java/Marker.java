/**
 * Empty marker interface.
 */
public interface Marker {
}
