// A growable list of objects (the ArrayList role; CLDC has none).
public class ObjectList {
    private Object[] items;
    private int count;
    /**
     * The percentage of the current count that is added each time the array grows; 75 by default.
     */
    private int growthPercent;

    public ObjectList() {
        this(10, 75);
    }

    public ObjectList(int capacity) {
        this(capacity, 75);
    }

    public ObjectList(int capacity, int growthPercent) {
        this.items = new Object[capacity];
        this.growthPercent = growthPercent;
    }

    public int size() {
        return count;
    }

    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            // Checks identity first and then equals, so a null element can be found and non-null
            // elements are compared with their own equals.
            if (items[i] == o || (o != null && o.equals(items[i]))) {
                return i;
            }
        }
        return -1;
    }

    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        return items[index];
    }

    public void add(Object o) {
        insert(count, o);
    }

    public void insert(int index, Object o) {
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException();
        }
        if (count == items.length) {
            // Example: a full array of 10 at 75 percent grows to 10 + 7 + 1 = 18 slots; the +1
            // lets a zero capacity grow as well.
            Object[] bigger = new Object[count + count * growthPercent / 100 + 1];
            System.arraycopy(items, 0, bigger, 0, count);
            items = bigger;
        }
        // Shifts the elements from index upward by one to open a slot; inserting at count moves
        // nothing.
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = o;
        count++;
    }

    public Object remove(int index) {
        Object o = get(index);
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        // The freed last slot is set to null so the array no longer holds the removed reference.
        items[--count] = null;
        return o;
    }

    public boolean remove(Object o) {
        int index = indexOf(o);
        if (index == -1) {
            return false;
        }
        remove(index);
        return true;
    }

    public void clear() {
        // Only the used slots are cleared; the capacity stays the same.
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    public Object[] toArray() {
        return toArray(new Object[count]);
    }

    public Object[] toArray(Object[] target) {
        // The target must hold at least count elements; only the first count slots are written and
        // any others are left as they were.
        System.arraycopy(items, 0, target, 0, count);
        return target;
    }
}
