import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class AlbumFetcher extends RetryingConnector
{
    public AlbumFetcher(ConnectionFactory parent)
    {
        super(parent);
    }

    /**
     * The username and password are sent as the destination username and password headers. The list is
     * filled by the parser before the stream and the connection are closed, also when the parse fails.
     */
    public ItemList fetchAlbum(CommunityEntry community, ImageLoader loader, String albumId)
    {
        ItemList imageList = new ItemList();
        String token = community.getBrowseUrl();
        Hashtable headers = new Hashtable();
        headers.put("x-newbay-destination-id", community.getId());
        headers.put("x-newbay-destination-username", community.getUsername());
        headers.put("x-newbay-destination-password", community.getPassword());
        headers.put("x-newbay-browse-album-id", albumId);
        HttpConnection con = sendRequest(token, headers);
        DebugLog.log(new StringBuffer().append("Id:").append(community.getId()).append(" user:").append(community.getUsername()).append(", album:").append(albumId).toString());
        InputStream in = null;
        try
        {
            in = HttpUtils.openInputStream(con);
            MediaListParser parser = new MediaListParser(in, imageList);
            parser.parse(loader);
        }
        finally
        {
            HttpUtils.closeStream(in);
            HttpUtils.closeConnection(con);
        }
        return imageList;
    }
}
