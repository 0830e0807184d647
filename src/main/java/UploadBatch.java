import java.util.Vector;

// One upload job: the MediaEntry items to send to a set of destinations. An empty batch is EmptyUploadBatch.
public class UploadBatch {
    public MarkRequest targets;
    /**
     * Holds MediaEntry objects only, because get casts every element.
     */
    public Vector items = new Vector();

    public UploadBatch(MarkRequest targets) {
        this.targets = targets;
    }

    public int size() {
        return items.size();
    }

    public MediaEntry get(int i) {
        return (MediaEntry) items.elementAt(i);
    }

    public void add(MediaEntry entry) {
        items.addElement(entry);
    }

    public void remove(int i) {
        items.removeElementAt(i);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public MarkRequest getTargets() {
        return targets;
    }

    /**
     * Each item is shown as pending for every target destination.
     */
    public void onEnqueued() {
        Vector ids = targets.getIds();
        // Each call adds every id again, and cancel removes one occurrence of each.
        for (int i = 0; i < size(); i++)
            for (int j = 0; j < ids.size(); j++)
                get(i).getMedia().getPendingIds().addElement(ids.elementAt(j));
    }

    /**
     * Undoes onEnqueued for every item, then empties the batch.
     */
    public void cancel() {
        Vector ids = targets.getIds();
        for (int i = 0; i < size(); i++)
            for (int j = 0; j < ids.size(); j++)
                get(i).getMedia().getPendingIds().removeElement(ids.elementAt(j));
        items.removeAllElements();
    }

    /**
     * True when id is one of this batch's target ids.
     */
    public boolean matches(String id) {
        return targets.getIds().contains(id);
    }
}
