import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class AlbumFetcher extends RetryingConnector2
{
    public AlbumFetcher(ConnectionFactory parent)
    {
        super(parent);
    }

    /**
     * The username and password are sent as the destination username and password headers. The list is
     * filled by the parser before the connection is closed.
     */
    public ItemList fetchAlbum(CommunityEntry community, ImageLoader loader, String albumId)
    {
        ItemList imageList = new ItemList();
        String token = community.getAccountToken();
        Hashtable headers = new Hashtable();
        headers.put("x-newbay-destination-id", community.getName());
        headers.put("x-newbay-destination-username", community.getUsername());
        headers.put("x-newbay-destination-password", community.getPassword());
        headers.put("x-newbay-browse-album-id", albumId);
        HttpConnection con = sendRequest(token, headers);
        DebugLog.log(new StringBuffer().append("Id:").append(community.getName()).append(" user:").append(community.getUsername()).append(", album:").append(albumId).toString());
        MediaListParser parser = new MediaListParser(HttpUtils.openInputStream(con), imageList);
        parser.parse(loader);
        HttpUtils.closeConnection(con);
        return imageList;
    }
}
