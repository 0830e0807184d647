import javax.microedition.lcdui.Image;

/**
 * Image loader that returns blank images of the requested size
 */
public class BlankImageFactory extends EmptyResourceLoader implements ImageLoader {
	public Image loadImage(String label, int w, int h) {
		return Image.createImage(w, h);
	}
}
