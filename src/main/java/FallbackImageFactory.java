/*
 * Loads an image by trying, in order, an embedded JPEG thumbnail, a resize through
 * AmmsImageScaler, a direct load through Connector and finally the bundled error icon, and takes
 * the first result that is not null. The chosen image is then scaled to fit the requested width
 * and height through SizeFitter and ImageScaler. Any failure along the way, including one during
 * scaling, returns the error icon instead of throwing.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Image;

/**
 * Image loader that tries several sources and falls back to an error icon
 */
public class FallbackImageFactory extends FileBrowser implements ImageLoader {
	public FileSource source;

	public FallbackImageFactory(FileSource source) {
		this.source = source;
	}

	public Image loadImage(String name, int w, int h) {
		try {
			Image image = loadImageOrError(name, w, h);

			ImageSize mediaDimensions = new ImageSize(image.getWidth(), image.getHeight());
			ImageSize thumbnailDimensions = new ImageSize(w, h);

			ImageSize displayDimensions = SizeFitter.scaleToFit(mediaDimensions, thumbnailDimensions);

			image = ImageScaler.scale(image, displayDimensions.getWidth(), displayDimensions.getHeight());
			return image;
		}
		catch (Throwable ouch) {
			// better to return an image than fail in case of failure to retrieve image
			return ResourceImageCache.loadImage("/errorIcon.png");
		}
	}

	private Image loadImageOrError(String name, int w, int h) {
		Image image = loadEmbeddedThumbnail(name);

		if (image == null)
			image = AmmsImageScaler.resizeImage(source.openStream(name), w, h);
		if (image == null)
			image = loadDirectly(name);
		if (image == null)
			image = ResourceImageCache.loadImage("/errorIcon.png");
		return image;
	}

	private Image loadDirectly(String name) {
		try {
			// Any failure to open or decode returns null, so the next fallback is tried.
			return Image.createImage(Connector.openInputStream(name));
		} catch (Throwable cannotOpen) {
			return null;
		}

	}

	private Image loadEmbeddedThumbnail(String name) {
		InputStream is = source.openStream(name);
		return JpegThumbnailReader.readThumbnail(is);
	}

}
