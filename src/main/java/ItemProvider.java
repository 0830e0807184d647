/**
 * Supplies a single media item to the holder of the provider.
 */
public interface ItemProvider {

    public MediaItem getItem();
}
