import java.util.Vector;

// Thread-safe stack with a capacity; over it the bottom entry (dropOldest) or the new one is dropped.
public class BoundedStack {
	private Vector items = new Vector();
	private int capacity;
	private boolean dropOldest;

	public BoundedStack(int capacity, boolean dropOldest) {
		this.capacity = capacity;
		this.dropOldest = dropOldest;
	}

	/**
	 * A non-null argument is pushed (an equal entry already waiting moves to the top, so it is not
	 * held twice); null pops the top entry, or returns null when empty.
	 */
	public synchronized Object pushOrPop(Object o) {
		if (o != null) {
			items.removeElement(o);
			items.addElement(o);
			// Example: with capacity 24, a 25th push drops the bottom entry when dropOldest is
			// set, otherwise the new one. o is returned even if it was dropped.
			if (items.size() > capacity)
				items.removeElementAt(dropOldest ? 0 : items.size() - 1);
			return o;
		}
		if (items.isEmpty())
			return null;
		Object top = items.lastElement();
		items.removeElementAt(items.size() - 1);
		return top;
	}

	/**
	 * Not synchronized, so the size may already be stale when used.
	 */
	public int size() {
		return items.size();
	}
}
