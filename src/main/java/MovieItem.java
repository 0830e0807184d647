/*
 * Media item that reports itself as video and shows a fixed movie icon from the resource image
 * cache.
 */
import javax.microedition.lcdui.Image;

public class MovieItem extends MediaItem {

    public MovieItem(String key, FileSource source) {
        super(key, source);
    }

    public Image getIcon() {
        return ResourceImageCache.loadImage("/movie_icon.png");
    }

    public boolean isVideo() {
        return true;
    }
}
