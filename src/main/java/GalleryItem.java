/*
 * Holds one gallery entry's host, path, name, description, metadata fields, details and selection
 * flag. It fetches its thumbnail through the image loader given to the constructor.
 */
import javax.microedition.lcdui.Image;

public class GalleryItem {
	public ImageLoader imageFactory;
	public String host;
	public String path;
	public String name;
	public FieldList metadata = new FieldList();
	public ItemList details = new ItemList();
	public boolean selected = false;
	private String description = "";



	public GalleryItem(ImageLoader imageFactory, String host, String name, String path, String description) {
		this.imageFactory = imageFactory;
		this.host = host;
		this.path = path;
		this.name = name;
		this.description = description;
	}

	public Image getThumbnail() {
		// The loader receives the key "host:name" and a 65 by 55 box. RemoteImageFactory splits
		// this key at its first colon, so the host part ends at that colon.
		return imageFactory.loadImage(host+":"+name, 65, 55);
	}

	/**
	 * Always false here; GalleryItem never reports itself as a folder or as a movie.
	 */
	public boolean isFolder() {
		return false;
	}

	public boolean isMovie() {
		return false;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public void setMetadata(FieldList metadata) {
		this.metadata = metadata;
	}

	public void setDetails(ItemList details) {
		this.details = details;
	}

	public FieldList getMetadata() {
		return metadata;
	}

	public ItemList getDetails() {
		return details;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public boolean isSelected() {
		return selected;
	}

	public String getDescription() {
		return description;
	}
}
