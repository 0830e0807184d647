import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

/**
 * Sends an authorized request naming a destination and a media item
 */
public class MetadataUploader extends RetryingConnector {

    public MetadataUploader(ConnectionFactory connectionFactory) {
        super(connectionFactory);
    }

    /**
     * The request URL is getDeleteUrl. Target and item fields travel as headers. The response
     * is read and discarded, and every failure is swallowed, so the caller gets no result.
     */
    public void sendMetadata(CommunityEntry target, GalleryItem item) {
        try {
            String url = target.getDeleteUrl();

            Hashtable requestHeaders = new Hashtable();
            requestHeaders.put("x-newbay-destination-id", target.getId());
            requestHeaders.put("x-newbay-destination-username", target.getUsername());
            requestHeaders.put("x-newbay-destination-password", target.getPassword());
            requestHeaders.put("x-newbay-browse-album-id", item.getHost());
            requestHeaders.put("x-newbay-browse-media-id", item.getName());

            HttpConnection conn = sendRequest(url, requestHeaders);
            HttpUtils.readAllBytes(conn);

        } catch (Throwable t) {
        }
    }
}
