// Online album browsing for one destination: the open album, its pages, the chosen item and the thumbnail workers.
public class BrowseController {
	public static final String ROOT_ALBUM = "0";
	public static final int PAGE_SIZE = 9;

	public CommunityEntry owner;
	public BackgroundImageLoader thumbLoader;
	private SelectionModel selection = new SelectionModel();
	private ItemList items = new ItemList();
	private String albumId = ROOT_ALBUM;
	private boolean valid;
	private GalleryItem current = new BlankGalleryItem();

	public BrowseController(CommunityEntry owner) {
		this.owner = owner;
		thumbLoader = new BackgroundImageLoader(new RemoteImageFactory(owner));
		// The workers start in the constructor. Each controller adds six threads that never stop.
		thumbLoader.startWorkers();
	}

	/**
	 * Fetches the open album over the network; blocks until the listing is parsed.
	 */
	public void refresh() {
		// Replaces the list in one assignment. getPageItems reads a local copy, so a page never
		// mixes two lists.
		items = new AlbumFetcher(new ConnectionFactory()).fetchAlbum(owner, thumbLoader, albumId);
		valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	public int count() {
		// Example: 19 items give (19+8)/9 = 3 pages, and 0 items give 0.
		return (items.getCount() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	public GalleryItem[] getPageItems(int page) {
		ItemList list = items;
		int start = page * PAGE_SIZE;
		// Example: page 2 of 19 items gives start 18 and end 19, so one item. A page past the end
		// gives an empty array.
		int end = Math.min(start + PAGE_SIZE, list.getCount());
		if (start < 0)
			start = 0;
		GalleryItem[] result = new GalleryItem[Math.max(end - start, 0)];
		for (int i = 0; i < result.length; i++)
			result[i] = (GalleryItem) list.getItem(start + i);
		return result;
	}

	/**
	 * A folder becomes the open album, to be fetched by the next refresh; anything else becomes
	 * the current item.
	 */
	public void selectItem(GalleryItem item) {
		// A folder's host is used as its album id.
		if (item.isFolder())
			openAlbum(item.getHost());
		else
			current = item;
	}

	public boolean isAtRoot() {
		return albumId.equals(ROOT_ALBUM);
	}

	public void clearSelection() {
		openAlbum(ROOT_ALBUM);
	}

	private void openAlbum(String id) {
		albumId = id;
		items = new ItemList();
		// Stays false until the next refresh fetches the new album.
		valid = false;
	}

	public GalleryItem getCurrentItem() {
		return current;
	}

	public SelectionModel getSelectionModel() {
		return selection;
	}
}
