/*
 * Gives screens a view of the local media held by a LocalImageLoader. Every query reads
 * sync.getItems() fresh, so it reflects the latest scan. Selection state lives on each MediaItem,
 * so marking here and checks made elsewhere see the same flags. The upload checks group items by
 * photo or video and ask MarkRequest whether any target takes that kind. buildCollection then
 * turns the selection into an UploadBatch.
 */
import java.util.Hashtable;
import java.util.Vector;

// The local media as the screens see it: selection, the item being viewed, pages of 9 and upload batches.
public class ValueStore {
    public static final int PAGE_SIZE = 9;

    public LocalImageLoader sync;
    private MediaItem currentItem;
    private SelectionModel gridSelection = new SelectionModel();

    public ValueStore(LocalImageLoader sync) {
        this.sync = sync;
    }

    public void loadAll() {
        sync.scan();
    }

    public boolean hasKey(String key) {
        return sync.getMap().containsKey(key);
    }

    public MediaItem getProperty(String key) {
        return sync.findItem(key);
    }

    public Hashtable getMap() {
        return sync.getMap();
    }

    public Vector getItems() {
        return sync.getItems();
    }

    public int getPageCount() {
        // Rounds up: 10 items give (10 + 8) / 9 = 2 pages, 9 items give 1, and an empty list gives
        // 0.
        return (getItems().size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    public MediaItem[] getPageItems(int page) {
        Vector items = getItems();
        int start = page * PAGE_SIZE;
        // With 10 items, page 1 runs from 9 to 10 and holds one item. A page past the end gets end
        // below start and so returns an empty array.
        int end = Math.min(start + PAGE_SIZE, items.size());
        // The clamp runs after end is computed: page -1 gives start -9 and end 0, start becomes 0,
        // and the result is empty.
        if (start < 0)
            start = 0;
        MediaItem[] result = new MediaItem[Math.max(end - start, 0)];
        for (int i = 0; i < result.length; i++)
            result[i] = (MediaItem) items.elementAt(start + i);
        return result;
    }

    public boolean hasMarkedItems() {
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++)
            if (((MediaItem) items.elementAt(i)).isSelected())
                return true;
        return false;
    }

    public void markAll() {
        setAllSelected(true);
    }

    public void unmarkAll() {
        setAllSelected(false);
    }

    private void setAllSelected(boolean b) {
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++)
            ((MediaItem) items.elementAt(i)).setSelected(b);
    }

    public boolean isAllMarked(CommunityEntry destination) {
        Vector items = getItems();
        // Reads the selection of every item without using the destination. An empty list counts as
        // all marked.
        for (int i = 0; i < items.size(); i++)
            if (!((MediaItem) items.elementAt(i)).isSelected())
                return false;
        return true;
    }

    /**
     * True while some item is waiting to be uploaded to the destination.
     */
    public boolean isBusy(CommunityEntry destination) {
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++)
            if (((MediaItem) items.elementAt(i)).isUploadingFor(destination.getId()))
                return true;
        return false;
    }

    public void setCurrentItem(MediaItem item) {
        currentItem = item;
    }

    public MediaItem getCurrentItem() {
        return currentItem;
    }

    public SelectionModel getGridSelection() {
        return gridSelection;
    }

    public void stop() {
        // Only disables the loader. The items and the selection already loaded stay as they are.
        sync.setEnabled(false);
    }

    public boolean hasSelectedPhoto() {
        return hasSelected(false);
    }

    public boolean hasSelectedVideo() {
        return hasSelected(true);
    }

    private boolean hasSelected(boolean video) {
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.elementAt(i);
            // The flag picks the kind, so hasSelectedPhoto matches selected items whose isVideo is
            // false.
            if (item.isSelected() && item.isVideo() == video)
                return true;
        }
        return false;
    }

    /**
     * True when no destination is chosen, or every selected item can go to the chosen ones.
     */
    public boolean canUpload(MarkRequest targets) {
        if (targets.size() == 0)
            return true;
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.elementAt(i);
            // A selected item fails when none of the targets takes its kind, for example a video
            // when no target takes video.
            if (item.isSelected() && !isSupported(item, targets))
                return false;
        }
        return true;
    }

    /**
     * With nothing selected this returns false, while canUpload returns true in the same case.
     */
    public boolean canUploadAny(MarkRequest targets) {
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.elementAt(i);
            if (item.isSelected() && isSupported(item, targets))
                return true;
        }
        return false;
    }

    private boolean isSupported(MediaItem item, MarkRequest targets) {
        return item.isVideo() ? targets.anyTakesVideo() : targets.anyTakesPhoto();
    }

    /**
     * One entry per selected item (only those the targets take, if onlySupported), each with its
     * own copy of the targets' metadata fields.
     */
    public UploadBatch buildCollection(MarkRequest targets, boolean onlySupported) {
        UploadBatch batch = new UploadBatch(targets);
        Vector items = getItems();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = (MediaItem) items.elementAt(i);
            // With onlySupported false, selected items that no target takes are still added.
            if (item.isSelected() && (!onlySupported || isSupported(item, targets)))
                batch.add(new MediaEntry(item, targets.combineActions(), targets.getIds()));
        }
        return batch;
    }
}
