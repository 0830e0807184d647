/*
 * Asks the destination's upload URL how much of an item has arrived, sending only the upload id
 * and zero lengths. It adopts a server-issued id when the item's id is still "0", and returns the
 * Upload: value, with -1 passed as the fallback.
 */
import java.util.Hashtable;

import javax.microedition.io.HttpConnection;

public class UploadOffsetRequest extends RetryingConnector
{  
    public UploadOffsetRequest(ConnectionFactory connectionFactory)
    {
        super(connectionFactory);
    }


    public int requestUploadOffset(MediaItem item, DestinationConfig destination)
    {
        Hashtable headers = new Hashtable();

        headers.put("x-newbay-upload-id", item.getUploadId());
        headers.put("x-newbay-image-length", "0");
        headers.put("x-newbay-xml-length", "0");

        HttpConnection uploadConn = sendRequest(destination.getUploadUrl(), headers);

        ResponseParser response = new ResponseParser(HttpUtils.readString(uploadConn));

        if((item.getUploadId().equals("0") && response.hasValue("Id:"))) {
            item.setUploadId(response.getValue("Id:"));
        }

        return response.getIntValue("Upload:", -1);
       
    }

}
