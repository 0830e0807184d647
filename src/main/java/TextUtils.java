/*
 * Splits strings on a char and wraps text into lines that fit a pixel width for an lcdui Font. The
 * first line may use width, while every later line uses widthAfterLeader. wrapText cuts at
 * explicit newlines first and passes each too-wide piece to wrapSegment. wrapSegment breaks at the
 * last space or tab before the overflow, or mid-word when the line has none.
 */
import javax.microedition.lcdui.Font;

public final class TextUtils {
	public static String[] splitString(String s, char delimiter) {
		ObjectList result = null;
		char[] arr = s.toCharArray();
		int start = 0;
		for (int i = 0; i < arr.length; i++) {
			if (arr[i] == delimiter) {
				if (result == null)
					result = new ObjectList();
				String next = new String(arr, start, i - start);
				result.add(next);
				start = i + 1;
			}
		}
		// With no delimiter found, the original string returns alone. Otherwise the tail after the
		// last delimiter is added, so "a;b;" gives "a", "b", "".
		if (result == null)
			return new String[] { s };
		result.add(new String(arr, start, arr.length - start));
		return (String[]) result.toArray(new String[result.size()]);
	}

	public static String[] wrapText(String text, Font font, int width, int widthAfterLeader) {
		if (width <= 0 || widthAfterLeader <= 0)
			return new String[] { text };
		boolean hasNewline = text.indexOf('\n') != -1;
		int textWidth = font.stringWidth(text);
		if (textWidth <= width && !hasNewline)
			return new String[] { text };
		ObjectList result = new ObjectList();
		if (!hasNewline) {
			wrapSegment(text, font, textWidth, width, widthAfterLeader, result);
		} else {
			char[] arr = text.toCharArray();
			int start = 0;
			char lastChar = ' ';
			for (int i = 0; i < arr.length; i++) {
				char c = arr[i];
				lastChar = c;
				// Skips ahead until a newline or the last char. A last char that is not a newline
				// belongs to the piece, so "ab\ncd" yields "ab" then "cd".
				if (c != '\n' && i != arr.length - 1)
					continue;
				String next = null;
				if (i == arr.length - 1 && c != '\n')
					next = new String(arr, start, i + 1 - start);
				else
					next = new String(arr, start, i - start);
				int nextWidth = font.stringWidth(next);
				if (nextWidth <= width) {
					result.add(next);
				} else
					wrapSegment(next, font, nextWidth, width, widthAfterLeader, result);
				start = i + 1;
				width = widthAfterLeader;
			}

			if (lastChar == '\n')
				result.add("");
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	public static void wrapSegment(String text, Font font, int textWidth, int width,
			int widthAfterLeader, ObjectList result) {
		char[] arr = text.toCharArray();
		int start = 0;
		int lastWhitespace = -1;
		int wsX = 0;
		int x = 0;
		for (int i = 0; i < arr.length; i++) {
			char c = arr[i];
			x += font.charWidth(c);
			// wrapText never reaches this branch, since the pieces it passes hold no newline; only
			// direct callers can.
			if (c == '\n') {
				String next = new String(arr, start, i - start);
				result.add(next);
				lastWhitespace = -1;
				start = i + 1;
				x = 0;
				i = start; // loop will increment it
				width = widthAfterLeader; // segment has ended
			} else if (x >= width && i > start) {
				if (lastWhitespace == -1) { // no whitespace to break at on this line
					String next = new String(arr, start, i - start);
					result.add(next);
					start = i;
					i--;
					x = 0; // the word is pushed onto a new line; processing
					// resumes on the letter that overflowed
				} else {
					// Keeps the width of the chars after the space, which open the next line, and
					// drops the space itself. With 10-pixel chars and width 50, "ab cdef"
					// overflows at d: the line is "ab" and x becomes 50 - 30 = 20 for "cd".
					x -= wsX;
					String next = new String(arr, start, lastWhitespace - start);
					result.add(next);
					start = lastWhitespace + 1;
					lastWhitespace = -1;
				}
				width = widthAfterLeader;
			} else if (c == ' ' || c == '\t') {
				lastWhitespace = i;
				wsX = x;
			}
		}
		String next = new String(arr, start, arr.length - start);
		result.add(next);
	}
}
