/*
 * Pulls an embedded JPEG thumbnail out of a stream that itself begins with a JPEG start-of-image
 * marker (0xFF 0xD8). It skips to the next 0xFF 0xD8 pair, copies bytes up to 0xFF 0xD9 into a
 * fixed buffer, and decodes them as an Image. It returns null if the stream does not start with
 * the marker or if any exception is raised, and it passes the stream to HttpUtils.closeStream in
 * every case.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class JpegThumbnailReader {
	
	public static Image readThumbnail(InputStream source) {
		final int BUFFER_SIZE = 30284; 

		byte[] imageData = new byte[BUFFER_SIZE];
		byte[] currByteStr = new byte[1];

		int offset = 0;

		try {
			source.read(currByteStr);
			byte prevData = currByteStr[0];
			source.read(currByteStr);

			if (isJpegHeader(prevData, currByteStr[0])) {
				byte currData = 0;
				int readBytes = 0;
				// skip to the start-of-image marker (0xFF 0xD8) of the embedded thumbnail
				while (true) {
					// Until a 0xFF byte is seen, bytes are only read. After a 0xFF, the next byte
					// is tested for 0xD8 and scanning resumes from that byte if it does not match.
					// End of stream also stops the scan.
					if (currData != (byte) -1 && readBytes != -1) {
						readBytes = source.read(currByteStr);
						currData = currByteStr[0];
						continue;
					}
					readBytes = source.read(currByteStr);
					currData = currByteStr[0];
					if ((currData & 0xff) == 0xd8 || readBytes == -1) {
						break;
					}
				}
				// The skip loop consumed the 0xFF that preceded the found 0xD8, so that byte is
				// written back first.
				imageData[offset++] = (byte) -1;
				imageData[offset++] = currData;

				// copy everything up to the end-of-image marker (0xFF 0xD9)
				byte nextData = 0;
				while (true) {
					if (nextData != (byte) -1 && readBytes != -1) {
						readBytes = source.read(currByteStr);
						nextData = currByteStr[0];
						imageData[offset++] = nextData;
						continue;
					}
					readBytes = source.read(currByteStr);
					nextData = currByteStr[0];
					imageData[offset++] = nextData;
					if ((nextData & 0xff) == 0xd9 || readBytes == -1) {
						// The extra 0xFF is left out by the length offset - 1, so the decoded
						// bytes end with 0xFF 0xD9.
						imageData[offset++] = (byte) -1;
						return Image.createImage(imageData, 0, offset - 1);
					}
				}
			}
			return null;

		} catch (Exception exception) {
			System.out.println(" getThumbFromFile(): " + exception.toString());
			return null;
		}

		finally {
			HttpUtils.closeStream(source);
		}
	}

	private static boolean isJpegHeader(byte prevData, byte currData) {
		return (prevData & 0xff) == 255 && (currData & 0xff) == 0xd8;
	}

}
