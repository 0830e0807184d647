/*
 * Fetches images over the network for one community entry, splitting the name it is given into
 * host and path at the first colon. The stream, length and date queries all throw.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * ImageFactory that loads images from a specified destination
 */
public class RemoteImageFactory implements ImageLoader {
	public CommunityEntry community;

	public RemoteImageFactory(CommunityEntry community) {
		this.community = community;
	}

	public Image loadImage(String name, int w, int h) {
		// A new loader and a new connection factory are made on every call.
		return new MediaImageLoader(new ConnectionFactory()).fetchImage(community, getHostPart(name), getPathPart(name), w, h);
	}

	private String getPathPart(String name) {
		return name.substring(name.indexOf(":") + 1);
	}

	private String getHostPart(String name) {
		// For a name without a colon, indexOf returns -1 and this substring call throws.
		return name.substring(0, name.indexOf(":"));
	}

	public InputStream openStream(String name) {
		throw new RuntimeException("UnsupportedOperation :RemoteImageFactory.openInputStream()");
	}

	public long getLength(String name) {
		throw new RuntimeException("UnsupportedOperation :RemoteImageFactory.fileSize()");
	}

	public String getModifiedDate(String name) {
		throw new RuntimeException("UnsupportedOperation :RemoteImageFactory.getLastModified()");
	}

}
