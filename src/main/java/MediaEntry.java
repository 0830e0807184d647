/*
 * Pairs a media item with its metadata and a tag vector. saveMedia replaces the item's tags with
 * the stored vector. applyTags adds tags to the item instead.
 */
import java.util.Vector;

public class MediaEntry {
    public MediaItem media;
    public FieldList metadata;
    public Vector tags;

    public MediaEntry(MediaItem media, FieldList metadata, Vector tags) {
        this.media = media;
        this.metadata = metadata;
        this.tags = tags;
    }

    public MediaItem getMedia() {
        return media;
    }

    public FieldList getMetadata() {
        return metadata;
    }

    public void saveMedia() {
        media.clearTags();
        media.addTags(tags);
    }

    /**
     * Each element is added by its toString value. The item's index then goes back to 0 and its
     * modified flag is cleared.
     */
    public void applyTags(Vector selectedTags) {
        for (int t = 0; t < selectedTags.size(); t++)
            media.addTag(selectedTags.elementAt(t).toString());
        media.setIndex(0);
        media.setModified(false);
    }
}
