import java.util.Vector;

// The metadata fields (ChoiceItem) a destination asks for with each upload.
public class FieldList {

    public Vector items = new Vector();

    public void addItem(ChoiceItem item) {
        items.addElement(item);
    }

    public ChoiceItem getItem(int i) {
        return (ChoiceItem) items.elementAt(i);
    }

    public int count() {
        return items.size();
    }

    /**
     * Returns the first field whose title matches exactly, or null if none does.
     */
    public ChoiceItem findItem(String title) {
        for (int i = 0; i < count(); i++) {
            if (getItem(i).getTitle().equals(title)) {
                return getItem(i);
            }
        }
        return null;
    }

    /**
     * A new list with copies of this list's fields, then copies of those fields of other whose title
     * is not here yet.
     */
    public FieldList merge(FieldList other) {
        FieldList result = new FieldList();
        for (int i = 0; i < count(); i++) {
            result.addItem(getItem(i).copy());
        }
        for (int i = 0; i < other.count(); i++) {
            // Titles already in result win. So this list's fields take precedence, and for
            // repeated titles within other only the first is kept.
            if (result.findItem(other.getItem(i).getTitle()) == null) {
                result.addItem(other.getItem(i).copy());
            }
        }
        return result;
    }
}
