import java.io.InputStream;

// Read access to named files: content, length and last-modified text.
public interface FileSource {

    public InputStream openStream(String name);

    public long getLength(String name);

    /**
     * Returned as text and not parsed into a date.
     */
    public String getModifiedDate(String name);
}
