/*
 * Wraps one file, identified by its key path and read through a FileSource. tags holds the
 * destination ids the file is marked for, and pending holds the ids whose uploads are still
 * outstanding; clearTags empties both. The size is fetched from the source once and then cached,
 * and progress is worked out from bytesDone against that size.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

// A photo file on the phone: selection, upload marks, pending uploads and progress.
public class MediaItem {
    public String key;
    public FileSource source;
    private boolean selected;
    private Vector tags = new Vector();
    private Vector pending = new Vector();
    private long bytesDone;
    /**
     * -1 means the size has not been fetched yet. getSize asks the source only while size is
     * negative, so a source that returns a negative length is asked again on each call.
     */
    private long size = -1;
    /**
     * "0" is the upload id until setUploadId assigns one.
     */
    private String uploadId = "0";
    private int index;
    private boolean modified;

    public MediaItem(String key, FileSource source) {
        this.key = key;
        this.source = source;
    }

    public String getName() {
        return key;
    }

    public String getPath() {
        return key;
    }

    public String getFileName() {
        return key.substring(key.lastIndexOf('/') + 1);
    }

    public long getSize() {
        if (size < 0)
            size = source.getLength(key);
        return size;
    }

    public int getSizeAsInt() {
        // A size beyond the int range wraps when it is cast.
        return (int) getSize();
    }

    public InputStream openStream() {
        return source.openStream(key);
    }

    public Image getIcon() {
        return ResourceImageCache.loadImage("/image_icon.png");
    }

    public Image getThumbnail() {
        if (isVideo())
            return getIcon();
        // This casts the source to ImageLoader and asks it for a 65 by 55 thumbnail.
        return ((ImageLoader) source).loadImage(key, 65, 55);
    }

    public boolean isVideo() {
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        selected = b;
    }

    public void toggleSelection() {
        selected = !selected;
    }

    public Vector getTags() {
        return tags;
    }

    public void setTags(Vector tags) {
        this.tags = tags;
    }

    public void addTags(Vector ids) {
        for (int i = 0; i < ids.size(); i++)
            addTag(ids.elementAt(i).toString());
    }

    public void addTag(String id) {
        // Duplicate ids are ignored, so each destination id appears at most once.
        if (!tags.contains(id))
            tags.addElement(id);
    }

    public void clearTags() {
        // tags gets a new Vector, so a Vector returned earlier by getTags keeps its old contents,
        // while pending is emptied in place.
        tags = new Vector();
        pending.removeAllElements();
    }

    public boolean isMarkedFor(String id) {
        return tags.contains(id);
    }

    public Vector getPendingIds() {
        return pending;
    }

    public boolean hasPendingUploads() {
        return !pending.isEmpty();
    }

    public boolean isUploadingFor(String id) {
        return pending.contains(id);
    }

    public void setBytesDone(long bytes) {
        bytesDone = bytes;
    }

    public int getProgress() {
        // Example: 300 of 1200 bytes gives 25, and an unknown or zero size gives 0. The product
        // bytesDone * 100 is computed as a long, so a large file does not overflow before the
        // division.
        return getSize() > 0 ? (int) (bytesDone * 100 / getSize()) : 0;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String id) {
        uploadId = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
