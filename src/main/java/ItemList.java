/*
 * Thin wrapper over a public Vector offering count, indexed get and append; getItem throws on an
 * out-of-range index.
 */
import java.util.Vector;

public class ItemList {
	public Vector items;

	public ItemList() {
		items = new Vector();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int index) {
		return items.elementAt(index);
	}

	public void add(Object item) {
		items.addElement(item);
	}
}
