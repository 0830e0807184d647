/*
 * Finds media items by path and also lists every item.
 */
import java.util.Vector;

public interface MediaRepository {

	MediaItem findItem(String path);
	
	Vector getItems();
}
