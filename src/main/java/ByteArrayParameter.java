/**
 * The constructor copies the given range. getData returns that copy itself.
 */
public class ByteArrayParameter implements Marker {
    private byte[] data;

    public ByteArrayParameter(final byte[] data) {
        this(data, 0, data.length);
    }

    public ByteArrayParameter(final byte[] data, final int start, final int len) {
        this.data = new byte[len];

        System.arraycopy(data, start, this.data, 0, len);
    }

    public byte[] getData() {
        return data;
    }
}
