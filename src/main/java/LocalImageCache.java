import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Saves and restores per-item tag lists in Cache under one key.
 */
public class LocalImageCache {
	public ValueStore store;
	public LocalImageLoader loader;
	
	public LocalImageCache(ValueStore store,LocalImageLoader loader) {
		this.store = store;
		this.loader = loader;
	}
	
	/**
	 * Only keys already in the store are restored. An item counts as selected when it has at least
	 * one tag. Any error leaves the store partly restored.
	 */
	public void loadLocalImages() {
		try {
			store.loadAll();
        
			Hashtable data = Cache.load(Cache.key("LocalImageData"));
			loader.load(data);
			for (Enumeration e = data.keys(); e.hasMoreElements();) {
				String key = e.nextElement().toString();
				if (store.hasKey(key)) {
				    Vector paths = splitList(data.get(key).toString());
	                store.getProperty(key).setTags(paths);
	                store.getProperty(key).setSelected(paths.size()>0);
				}
			}
		} catch (Throwable e) {
		}
	}
	
	 private Vector splitList(String list) {
	     return TemplateUtils.splitByToken(list,",");
	 }
	private static final String LOCAL_IMAGE_DATA = "LocalImageData";
	
	/**
	 * Only selected items are kept, with each item's tags joined by commas to match splitList on
	 * load.
	 */
	public void saveLocalImages() {
		Cache.deleteStore(LOCAL_IMAGE_DATA);
		Hashtable data = new Hashtable();
		Hashtable images = store.getMap();
		for (Enumeration e = images.keys(); e.hasMoreElements();) {
			String key = e.nextElement().toString();
			MediaItem prop = (MediaItem) images.get(key);
			if (prop.isSelected()) 
				data.put(key,TemplateUtils.join(prop.getTags(),","));
		}
		Cache.store(Cache.key(LOCAL_IMAGE_DATA),data);
	}
}
