// Placeholder gallery entry with blank images: unsupported media, or no selected cell.
public class BlankGalleryItem extends GalleryItem {

	public BlankGalleryItem() {
		// All four strings are empty, and the images come from BlankImageFactory.
		super(new BlankImageFactory(), "", "", "", "");
	}
}
