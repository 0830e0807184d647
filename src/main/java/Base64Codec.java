/*
 * Encodes bytes to standard base64 text and decodes it back, writing each output byte straight to
 * an OutputStream. The alphabet maps each 6-bit value to a character, and the decode table, filled
 * once by the constructor, maps characters back. Both methods return the number of bytes they
 * wrote. Encoding pads a final partial group with '='. Decoding skips CR, LF, tab and space, and
 * always treats the last four remaining characters as the final, possibly padded, group.
 */
import java.io.IOException;
import java.io.OutputStream;

/**
 * class for encoding and decoding a byte stream to/from base 64.
 */
public class Base64Codec
		implements ByteCodec {

	/**
	 * Index i holds the character for the 6-bit value i, from 0 to 63.
	 */
	public final byte[] alphabet = {
			'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
			'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd',
			'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's',
			't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', '+', '/'};

	public byte padByte = 61;       // '='
	/**
	 * Indexed by character code. Only the 64 alphabet entries are set; every other slot stays 0,
	 * the same value as 'A'.
	 */
	public final byte[] decodeTable = new byte[128];

	public void initDecodeTable() {
		for (int i = 0; i < alphabet.length; i++) {
			decodeTable[alphabet[i]] = (byte) i;
		}
	}

	public Base64Codec() {
		initDecodeTable();
	}

	public int encode(byte[] rawBuffer, int offset, int length, OutputStream output)
			throws IOException {
		// Whole 3-byte groups become 4 characters each, and the 1 or 2 leftover bytes are padded
		// below. Example: length 5 gives extraLength 2 and divisorLength 3, so 4 + 4 = 8
		// characters are returned.
		int extraLength = length % 3;
		int divisorLength = length - extraLength;
		for (int i = offset; i < offset + divisorLength; i += 3) {
			// Packs three bytes into 24 bits, masking each with 0xFF so sign extension does not
			// spill into the upper bits. "Man" gives 0x4D616E, which splits into indices 19, 22, 5
			// and 46 and is written as "TWFu".
			int bits24 = (rawBuffer[i] & 0xFF) << 16 | (rawBuffer[i + 1] & 0xFF) << 8 | rawBuffer[i + 2] & 0xFF;
			output.write(alphabet[bits24 >>> 18 & 0x3F]);
			output.write(alphabet[bits24 >>> 12 & 0x3F]);
			output.write(alphabet[bits24 >>> 6 & 0x3F]);
			output.write(alphabet[bits24 & 0x3F]);
		}

		switch (extraLength) {
			case 1:
				int bits8 = rawBuffer[offset + divisorLength] & 0xFF;
				int i1 = bits8 >>> 2 & 0x3F;
				// The low 2 bits of the byte become the top of the second 6-bit value. 'M' (0x4D)
				// gives indices 19 and 16, written as "TQ==".
				int n1 = bits8 << 4 & 0x3F;

				output.write(alphabet[i1]);
				output.write(alphabet[n1]);
				output.write(padByte);
				output.write(padByte);
				break;
			case 2:
				bits8 = rawBuffer[offset + divisorLength] & 0xFF;
				int bits2 = rawBuffer[offset + divisorLength + 1] & 0xFF;
				int i2 = bits8 >>> 2 & 0x3F;
				int n2 = (bits8 << 4 | bits2 >>> 4) & 0x3F;
				int t2 = bits2 << 2 & 0x3F;

				output.write(alphabet[i2]);
				output.write(alphabet[n2]);
				output.write(alphabet[t2]);
				output.write(padByte);
				break;
		}
		return divisorLength / 3 * 4 + (extraLength == 0 ? 0 : 4);
	}

	private boolean isWhitespace(char octet) {
		return octet == 13 || octet == 10 || octet == 9 || octet == ' ';
	}

	public int decode(byte[] encodedBuffer, int offset, int length, OutputStream output)
			throws IOException {

		int bytesWritten = 0;

		int endPos = offset + length;

		// ignore trailing whitespace
		while (endPos > offset && isWhitespace((char) encodedBuffer[endPos - 1])) {
			endPos--;
		}

		// Both the loop and the whitespace skips stop four positions before the end, leaving the
		// last group for decodeChunk, which handles the padding.
		int pos = skipWhitespace(encodedBuffer, offset, endPos - 4);
		while (pos < endPos - 4) {

			byte byte1 = decodeTable[encodedBuffer[pos++]];

			pos = skipWhitespace(encodedBuffer, pos, endPos - 4);
			byte byte2 = decodeTable[encodedBuffer[pos++]];

			pos = skipWhitespace(encodedBuffer, pos, endPos - 4);
			byte byte3 = decodeTable[encodedBuffer[pos++]];

			pos = skipWhitespace(encodedBuffer, pos, endPos - 4);
			byte byte4 = decodeTable[encodedBuffer[pos++]];

			// OutputStream.write keeps only the low 8 bits, so the high bits left over from the
			// shifts drop out.
			output.write((byte1 << 2 | byte2 >> 4));
			output.write((byte2 << 4 | byte3 >> 2));
			output.write((byte3 << 6 | byte4));

			bytesWritten += 3;
			pos = skipWhitespace(encodedBuffer, pos, endPos - 4);
		}
		bytesWritten += decodeChunk(output, (char) encodedBuffer[endPos - 4],
				(char) encodedBuffer[endPos - 3],
				(char) encodedBuffer[endPos - 2],
				(char) encodedBuffer[endPos - 1]);
		return bytesWritten;
	}

	private int skipWhitespace(byte[] src, int pos, int endPos) {
		while (pos < endPos && isWhitespace((char) src[pos])) {
			pos++;
		}
		return pos;
	}

	/**
	 * A pad in the third position means the group held one byte, and a pad only in the fourth
	 * means two; with no pad it held three. The return value is that count.
	 */
	private int decodeChunk(OutputStream output, char char0, char char1, char char2, char char3)
			throws IOException {
		if (char2 == padByte) {
			output.write((decodeTable[char0] << 2 | decodeTable[char1] >> 4));
			return 1;
		}
		else if (char3 == padByte) {
			byte byte0 = decodeTable[char0];
			byte byte1 = decodeTable[char1];
			byte byte2 = decodeTable[char2];
			output.write((byte0 << 2 | byte1 >> 4));
			output.write((byte1 << 4 | byte2 >> 2));
			return 2;
		}
		else {
			byte byte0 = decodeTable[char0];
			byte byte1 = decodeTable[char1];
			byte byte2 = decodeTable[char2];
			byte byte3 = decodeTable[char3];
			output.write((byte0 << 2 | byte1 >> 4));
			output.write((byte1 << 4 | byte2 >> 2));
			output.write((byte2 << 6 | byte3));
			return 3;
		}
	}

}
