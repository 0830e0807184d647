import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

// Downloads a community icon from its iconUrlPattern, in which "${id}" stands for the community id.
public class CommunityIconLoader {
	public RetryingConnector fetcher;

	public CommunityIconLoader(RetryingConnector fetcher) {
		this.fetcher = fetcher;
	}

	/**
	 * Returns null when there is no pattern or the download does not give an image.
	 */
	public Image loadIcon(String id, String iconUrlPattern) {
		if (iconUrlPattern == null || iconUrlPattern.length() == 0)
			return null;
		Hashtable values = new Hashtable();
		values.put("id", id);
		HttpConnection conn = null;
		try {
			// "${id}" in the pattern becomes the community id. An empty header table goes with the
			// request.
			conn = fetcher.sendRequest(TemplateUtils.replaceTemplates(iconUrlPattern, values), new Hashtable());
			byte[] data = HttpUtils.readAllBytes(conn);
			return Image.createImage(data, 0, data.length);
		} catch (Throwable t) {
			// Any Throwable, including a body that is not an image, is logged and becomes null
			// rather than propagating.
			DebugLog.log("No icon for " + id + ": " + t);
			return null;
		} finally {
			// Runs on every path after the try begins. conn is still null if sendRequest threw.
			HttpUtils.closeConnection(conn);
		}
	}
}
