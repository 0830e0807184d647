// Placeholder gallery entry with blank images: unsupported media, or no selected cell.
public class BlankSession extends GalleryItem {

	public BlankSession() {
		super(new BlankImageFactory(), "", "", "", "");
	}
}
