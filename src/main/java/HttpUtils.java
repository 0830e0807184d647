/*
 * Wraps J2ME HTTP connection and stream calls so that checked IOExceptions become
 * RuntimeExceptions, while the close helpers swallow every Throwable. Bodies are read one byte at
 * a time. When the connection declares a length, exactly that many bytes are read; otherwise the
 * stream is read to its end. readBytesLimited adds a size cap to both paths. useTestHeaders is a
 * global switch read by CarrierHeaders.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

public class HttpUtils {

	public static boolean useTestHeaders = false;

	public static String readString(HttpConnection c) {
		return new String(readAllBytes(c));
	}

	public static String readStreamAsString(InputStream e) {
		StringBuffer b = new StringBuffer();
		try {
			int c;
			while ((c = e.read()) != -1) {
				// Each byte becomes one char of the same value, so multi-byte text is not decoded.
				b.append((char) c);
			}
			return b.toString();
		} catch (IOException ex) {
			throw new RuntimeException("Cannot read from stream :" + ex.getMessage());
		}
	}

	public static InputStream openInputStream(HttpConnection c) {
		try {
			return c.openInputStream();
		} catch (IOException e) {
			throw new RuntimeException("Cannot open Inputstream for connection :" + e.getMessage());
		}
	}

	public static void setRequestHeader(HttpConnection conn, String name, String value) {
		try {
			conn.setRequestProperty(name, value);
		} catch (IOException e) {
			throw new RuntimeException(
					"Could not set request property for destination authentication :"
							+ e.getMessage());
		}
	}

	/**
	 * A null argument raises NullPointerException inside the try, and it is swallowed like any
	 * other failure.
	 */
	public static void closeConnection(Connection connection) {
		try {
			connection.close();
		} catch (Throwable t) {
		}
	}

	public static void closeStream(InputStream stream) {
		try {
			stream.close();
		} catch (Throwable t) {
		}
	}

	public static void closeOutputStream(OutputStream outputStream) {
		try {
			outputStream.close();
		} catch (Throwable t) {
		}
	}

	/**
	 * Skips n bytes; skip may move fewer than asked, so it is asked again for the rest. A stream
	 * that ends first fails.
	 */
	public static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) throw new IOException("Stream ends " + n + " bytes before the offset");
			n -= skipped;
		}
	}

	public static byte[] readAllBytes(HttpConnection connection) {
		InputStream in = openInputStream(connection);

		// start downloading the HTTP response
		// read the http body
		int len = (int) connection.getLength();

		// HttpConnection.getLength returns -1 when no length is known. Any other value sizes the
		// array, and exactly that many bytes are read, each through readSingleByte, which fails if
		// the stream ends first.
		if (len != -1) {
			byte data[] = new byte[len];
			int i = 0;
			while ((i < len)) {
				data[i] = (byte) readSingleByte(in);
				i++;
			}
			closeStream(in);
			return data;
		} else {
			// Unknown length: the stream is read to its end, with Integer.MAX_VALUE as the cap.
			return readUnknownLengthBytes(in, Integer.MAX_VALUE);
		}
	}

	/**
	 * Collects bytes boxed in a Vector until the end of the stream, then copies them into an
	 * array. The finally block closes the stream on every path.
	 */
	private static byte[] readUnknownLengthBytes(InputStream in, int maxLength) {
		Vector bytes = new Vector();

		int b;
		try {
			b = -1;
			while ((b = in.read()) != -1) {
				// The check runs before adding, so exactly maxLength bytes pass. With maxLength 3,
				// reading a fourth byte throws.
				if (bytes.size() >= maxLength) {
					throw new AppRuntimeException();
				}
				bytes.addElement(new Integer(b));
			}

			byte[] data = new byte[bytes.size()];
			for (int i = 0; i < data.length; i++) {
				data[i] = ((Integer) bytes.elementAt(i)).byteValue();
			}
			return data;
		} catch (IOException ex) {
			throw new RuntimeException("Cannot read from stream :" + ex.getMessage());
		} finally {
			closeStream(in);
		}
	}

	public static byte[] readBytesLimited(HttpConnection connection, int maxLength) {
		InputStream in = openInputStream(connection);

		// start downloading the HTTP response
		// read the http body
		long declaredLength = connection.getLength();

		// Rejects a declared length over the cap or below -1 before reading anything, while -1
		// (unknown) goes on to the capped stream read. With maxLength 1000, a declared 1500
		// throws, and -1 reads until the end or the 1000-byte cap.
		if (declaredLength > maxLength || declaredLength < -1) {
			closeStream(in);
			throw new AppRuntimeException();
		}
		int len = (int) declaredLength;

		if (len != -1) {
			byte data[] = new byte[len];
			int i = 0;
			while ((i < len)) {
				data[i] = (byte) readSingleByte(in);
				i++;
			}
			closeStream(in);
			return data;
		} else {
			return readUnknownLengthBytes(in, maxLength);
		}
	}

	private static int readSingleByte(InputStream in) {
		try {
			byte[] b = new byte[1];
			// Reading into a one-byte array returns -1 only at the end of the stream. That case is
			// turned into an IOException so an early end takes the same close-and-rethrow path.
			if (in.read(b) == -1) {
				throw new IOException("Stream ended before its declared length");
			}
			return b[0];
		} catch (IOException ioex) {
			closeStream(in);
			throw new RuntimeException("Cannot read from stream :" + ioex.getMessage());
		}
	}

	public static String getHeaderField(HttpConnection connection, String property) {
		try {
			// Any failure yields null, the same value getHeaderField returns for an absent header.
			return connection.getHeaderField(property);
		} catch (Throwable e) {
			return null;
		}
	}
}
