import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * Shared bundled images: the top banner of the waiting screens and the default thumbnail.
 */
public class Resources {

    public static ImageItem getTitleBanner() {
        // Each call makes a new ImageItem, but the image itself comes from the cache.
        return new ImageItem(null, ResourceImageCache.loadImage("/titlebackground.png"), Item.LAYOUT_CENTER, null);
    }

    public static Image getDefaultThumbnail() {
        return ResourceImageCache.loadImage("/filetype_image.png");
    }
}
