/*
 * Downloads a media image over HTTP, sending the destination's id and credentials and the album,
 * media id and wanted size as request headers, then decodes the reply into an Image. fetchImage
 * makes up to five tries, waiting one second after each, and falls back to bundled error icons
 * when the reply names a server error, when the read throws AppRuntimeException, or when every try
 * fails. The raw bytes of the last read stay in a field for getResponseData. openStream builds the
 * same request but returns the stream undecoded.
 */
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public class MediaImageLoader extends RetryingConnector {
    /**
     * Cleared before each read and overwritten on every call, so after a failed read it can be
     * null.
     */
    private byte[] responseData = null;

    public MediaImageLoader(final ConnectionFactory api) {
        super(api);
    }


    public Image fetchImage(final CommunityEntry community, final String album, final String mediaId, final int width, final int height) {
        DebugLog.log("requesting media:" + mediaId + ", album:" + album);
        // Post-decrement runs the loop with 5, 4, 3, 2 and 1, giving five tries.
        int retries = 5;
        HttpConnection connection = null;
        while (retries-- > 0) {
            try {
                connection = buildRequest(community, album, mediaId, width, height);
                responseData = null;
                // The byte limit comes from computeBufferSize; the AppRuntimeException branch
                // below treats that exception as an over-large reply and stops without retrying.
                responseData = HttpUtils.readBytesLimited(connection, computeBufferSize(width, height));
                try {
                    DebugLog.log("Image size :" + responseData.length + " bytes");
                    return Image.createImage(responseData, 0, responseData.length);
                } catch (Throwable e) {
                    try {
                        final String text = new String(responseData);
                        if (text.indexOf("Internal Server Error") != -1) {
                            DebugLog.log("Internal Server Error");
                            return ResourceImageCache.loadImage("/errorIconInternal.png");
                        } else if (text.indexOf("Bad Request") != -1) {
                            DebugLog.log("Bad Request");
                            return ResourceImageCache.loadImage("/errorIconBadRequest.png");
                        }
                        DebugLog.log("Cannot create image from [" + abbreviate(text) + "]");
                    } catch (Throwable t) {
                        // retry on the next attempt
                    }
                }
            } catch (AppRuntimeException t) {
                DebugLog.log("Stream too big");
                HttpUtils.closeConnection(connection);
                return ResourceImageCache.loadImage("/errorIconInternal.png");
            } catch (Throwable t) {
                DebugLog.log("ConnectException:" + t + ":" + t.getMessage());
                HttpUtils.closeConnection(connection);
            } finally {
                // The finally block also runs on every return, so a successful decode still waits
                // one second before the image is handed back.
                Sleeper.sleep(1000);
            }
        }
        DebugLog.log("Remote Image read Timed out");
        return ResourceImageCache.loadImage("/errorIconTimedOut.png");
    }

    public byte[] getResponseData() {
        return responseData;
    }

    private String abbreviate(final String text) {
        // Keeps at most the first 20 characters for the log.
        return text.length() < 20 ? text : text.substring(0, 20);
    }

    public InputStream openStream(final CommunityEntry community, final String album, final String mediaId, final int width, final int height) {
        return HttpUtils.openInputStream(buildRequest(community, album, mediaId, width, height));
    }

    private int computeBufferSize(final int width, final int height) {
        // Allows two bytes per pixel with a floor of 30000: 100x100 gives 20000, raised to 30000,
        // while 200x150 gives 60000.
        final int calc = width * height * 2;
        return calc < 30000 ? 30000 : calc;
    }

    private HttpConnection buildRequest(final CommunityEntry community, final String album, final String mediaId, final int width, final int height) {
        final Hashtable headers = new Hashtable();
        headers.put("x-newbay-destination-id", community.getId());
        headers.put("x-newbay-destination-username", community.getUsername());
        headers.put("x-newbay-destination-password", community.getPassword());
        headers.put("x-newbay-browse-album-id", album);
        headers.put("x-newbay-browse-media-id", mediaId);
        headers.put("x-newbay-browse-media-width", String.valueOf(width));
        headers.put("x-newbay-browse-media-height", String.valueOf(height));
        return openConnection(community, headers);
    }

    private HttpConnection openConnection(final CommunityEntry community, final Hashtable headers) {
        return sendRequest(community.getBrowseUrl(), headers);
    }


}
