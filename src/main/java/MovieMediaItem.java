// An online video in an album listing; it shows the movie icon.
public class MovieMediaItem extends GalleryItem {

	public MovieMediaItem(ImageLoader loader, String albumId, String mediaId, String name, String mimeType) {
		super(loader, albumId, mediaId, name, mimeType);
	}

	/**
	 * Always true, so this item is treated as a movie.
	 */
	public boolean isMovie() {
		return true;
	}
}
