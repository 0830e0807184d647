import java.util.Hashtable;
import java.util.Vector;

// Scans the phone's media files and owns their MediaItems (by file URL, and in listing order).
public class LocalImageLoader implements MediaRepository {
	public FileBrowser files;
	public BackgroundImageLoader thumbs;
	public DestinationConfig session;
	private Hashtable map = new Hashtable();
	private Vector items = new Vector();
	private Hashtable saved = new Hashtable();
	private boolean syncing;

	public LocalImageLoader(FileBrowser files, BackgroundImageLoader thumbs, DestinationConfig session) {
		this.files = files;
		this.thumbs = thumbs;
		this.session = session;
	}

	/**
	 * Lists the files the session accepts (the file browser filters through it). Known files keep
	 * their item; new ones get an item with any saved marks.
	 */
	public synchronized void scan() {
		// Set before listing and cleared in finally, so a failed scan does not leave isSyncing
		// true.
		syncing = true;
		try {
			Vector urls = files.listAllFiles();
			Vector found = new Vector();
			for (int i = 0; i < urls.size(); i++) {
				String u = urls.elementAt(i).toString();
				// Reusing the existing item keeps its selection, marks and progress across
				// rescans.
				MediaItem item = (MediaItem) map.get(u);
				if (item == null) {
					item = session.matchesRule(u) ? new MediaItem(u, thumbs) : new MovieItem(u, thumbs);
					restore(item);
					map.put(u, item);
				}
				found.addElement(item);
			}
			// The list is swapped whole and not edited in place. Items of files no longer listed
			// remain in map.
			items = found;
		} finally {
			syncing = false;
		}
	}

	private void restore(MediaItem item) {
		// Looked up by file URL, since getName returns the key.
		Object tags = saved.get(item.getName());
		if (tags != null) {
			item.setTags(TemplateUtils.splitByToken(tags.toString(), ","));
			item.setSelected(true);
		}
	}

	/**
	 * Keeps the saved marks (file URL to comma-joined destination ids) for files found later.
	 */
	public void load(Hashtable saved) {
		this.saved = saved;
	}

	/**
	 * Rescans in the background each time scanning is enabled.
	 */
	public void setEnabled(boolean b) {
		// Skipped while a scan runs. Since scan is synchronized, overlapping requests run one
		// after another.
		if (b && !syncing) {
			new Thread() {
				public void run() {
					try {
						scan();
					} catch (Throwable t) {
						DebugLog.log("Rescan failed :" + t.getMessage());
					}
				}
			}.start();
		}
	}

	public boolean isSyncing() {
		return syncing;
	}

	public MediaItem findItem(String path) {
		return (MediaItem) map.get(path);
	}

	public Hashtable getMap() {
		return map;
	}

	public Vector getItems() {
		return items;
	}
}
