import java.util.Vector;

public class ItemList {
	public Vector items;

	public ItemList() {
		items = new Vector();
	}

	public int getCount() {
		return items.size();
	}

	public UserCredentials getItem(int index) {
		return (UserCredentials) items.elementAt(index);
	}

	public void add(UserCredentials credentials) {
		items.addElement(credentials);
	}
}
