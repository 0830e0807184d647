import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes or decodes a byte range onto a stream and returns the number of bytes written.
 */
public interface ByteCodec {
    /**
     * Returns the bytes written, which may differ from length.
     */
    int encode(byte[] data, int off, int length, OutputStream out) throws IOException;

    int decode(byte[] data, int off, int length, OutputStream out) throws IOException;
}
