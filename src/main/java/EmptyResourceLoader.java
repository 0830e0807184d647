import java.io.IOException;
import java.io.InputStream;

/**
 * File source that supplies only empty content.
 */
public class EmptyResourceLoader implements FileSource {
    /**
     * Supplies an empty stream: read() returns -1 at once, as getLength reports.
     */
    public InputStream openStream(String path) {
        return new InputStream() {
            public int read() throws IOException {
                return -1;
            }
        };
    }

    public long getLength(String path) {
        return 0L;
    }

    public String getModifiedDate(String path) {
        return "";
    }
}
