/*
 * Loads bundled images by resource path once and keeps them in a static Hashtable keyed by path,
 * from which this class never removes them; a load failure becomes a RuntimeException naming the
 * path.
 */
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourceImageCache {
    public static Hashtable imageCache = new Hashtable();

    public static Image loadImage(final String name) {
        try {
            if (!imageCache.containsKey(name)) {
                imageCache.put(name, Image.createImage(name));
            }
            return (Image) imageCache.get(name);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load image resource " + name + " :" + e.getMessage());
        }
    }
}
