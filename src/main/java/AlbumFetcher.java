import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class AlbumFetcher extends RetryingConnector
{
    public AlbumFetcher(ConnectionFactory parent)
    {
        super(parent);
    }

    /**
     * Summary and footer are sent as the destination username and password headers. The list is
     * filled by the parser before the connection is closed.
     */
    public RemoteImageList fetchAlbum(CommunityEntry community, ImageLoader loader, String albumId)
    {
        RemoteImageList imageList = new RemoteImageList();
        String token = community.getAccountToken();
        Hashtable headers = new Hashtable();
        headers.put("x-newbay-destination-id", community.getName());
        headers.put("x-newbay-destination-username", community.getSummary());
        headers.put("x-newbay-destination-password", community.getFooter());
        headers.put("x-newbay-browse-album-id", albumId);
        HttpConnection con = openRequest(token, headers);
        DebugLog.log(new StringBuffer().append("Id:").append(community.getName()).append(" user:").append(community.getSummary()).append(", album:").append(albumId).toString());
        MediaListParser parser = new MediaListParser(HttpUtils.openInputStream(con), imageList);
        parser.parse(loader);
        HttpUtils.closeConnection(con);
        return imageList;
    }
}
