/*
 * Wraps one shared codec to turn whole byte arrays into base64 and back, collecting the output in
 * memory.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Static helpers for base64 encoding and decoding
 */
public class Base64Util {
	/**
	 * Shared by all calls. Its only state is the decode table built in its constructor.
	 */
	private final static ByteCodec codec = new Base64Codec();

	public static byte[] encode(byte[] data) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			codec.encode(data, 0, data.length, os);
		}
		catch (IOException e) {
			// IOException is checked, so it is rethrown unchecked to keep the helper signatures
			// free of throws clauses.
			throw new RuntimeException("exception encoding base64 string: " + e);
		}

		return os.toByteArray();
	}

	public static byte[] decode(byte[] data) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			codec.decode(data, 0, data.length, os);
		}
		catch (IOException e) {
			throw new RuntimeException("exception decoding base64 string: " + e);
		}

		return os.toByteArray();
	}
}
