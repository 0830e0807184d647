// Stand-in for JSR-234 GlobalManager on a phone without AMMS: no media processor can be created.
package javax.microedition.amms;

import javax.microedition.media.MediaException;

public class GlobalManager {

    public static MediaProcessor createMediaProcessor(String contentType) throws MediaException {
        throw new MediaException("No MediaProcessor for " + contentType);
    }
}
