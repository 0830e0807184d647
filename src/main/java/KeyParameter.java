/**
 * The constructor copies the given range. getKey returns that copy itself.
 */
public class KeyParameter implements CipherParameters {
    private byte[] data;

    public KeyParameter(final byte[] data) {
        this(data, 0, data.length);
    }

    public KeyParameter(final byte[] data, final int start, final int len) {
        // Because of this copy, later changes to the caller's array do not reach the key.
        this.data = new byte[len];

        System.arraycopy(data, start, this.data, 0, len);
    }

    public byte[] getKey() {
        return data;
    }
}
