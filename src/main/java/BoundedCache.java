import java.util.Vector;

/**
 * A fixed-capacity cache which drops the least recently used entry when full
 */
public class BoundedCache {

    public static int DEFAULT_CAPACITY = 50;

    public Vector entries = new Vector();
    public int capacity = DEFAULT_CAPACITY;

    /**
     * Create a new cache holding at most capacity items
     */
    public BoundedCache(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Place the existing item as most-recently used adding to the end of
     * the storage list.
     *
     * @return the stored item, or null if it is not cached
     */
    public synchronized Object touch(final Object item) {

        Object result = null;

        int position = entries.indexOf(item);
        if (position != -1) {
            result = entries.elementAt(position);

            // shift the item as most recently used
            entries.removeElementAt(position);
            put(result);
        }
        return result;
    }

    /**
     * Duplicates are not checked, and at most one entry is dropped. With capacity 2, putting a, b,
     * c leaves b, c.
     */
    public synchronized void put(Object item) {
        entries.addElement(item);

        // remove the least recently used item (at 0)
        if (entries.size() > capacity) {
            entries.removeElementAt(0);
        }
    }

    public boolean contains(Object item) {
        return entries.indexOf(item) != -1;
    }
}
