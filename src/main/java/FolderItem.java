import javax.microedition.lcdui.Image;

// An online sub-album in an album listing; its host is the album id to browse into.
public class FolderItem extends GalleryItem {

	public FolderItem(ImageLoader loader, String albumId, String parentId, String name, String mimeType) {
		super(loader, albumId, parentId, name, mimeType);
	}

	public boolean isFolder() {
		return true;
	}

	/**
	 * Always the folder icon. No thumbnail is fetched for an album.
	 */
	public Image getThumbnail() {
		return ResourceImageCache.loadImage("/folder_icon.png");
	}
}
