/*
 * File source that also loads a named image at a given width and height.
 */
import javax.microedition.lcdui.Image;

public interface ImageLoader extends FileSource {

    public Image loadImage(String name, int w, int h);
}
