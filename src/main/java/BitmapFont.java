import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * A bitmap font loaded lazily from a resource and cached by its resource path.
 * Each layout call creates its own token array for the laid out string.
 */
public final class BitmapFont {

    private static Hashtable cache = new Hashtable();
    private String resourcePath; // cleared when font loaded
    private Image fontImage;
    private byte[] glyphWidths;
    private short[] glyphOffsets; // x offsets summed from preceding widths
    private String charset;
    private boolean caseSensitive;

    private int imageHeight;
    private int spaceIndex;

    private BitmapFont(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    /**
     * @return null if the requested font data file could not be loaded.
     */
    public ImageStrip layout(String str) {
        // Font data is read on the first layout call. After a failed load fontImage stays null, so
        // the next call tries again.
        if (fontImage == null) {
            DataInputStream data = null;
            try {
                InputStream stream = getClass().getResourceAsStream(resourcePath);
                if (stream == null) {
                    return null;
                }
                // Resource layout: a case flag, the UTF charset, one width byte per charset
                // character, then the image data read from the same stream.
                data = new DataInputStream(stream);
                // first 'param' is boolean
                caseSensitive = data.readBoolean();
                // second is the charset
                charset = data.readUTF();

                // locate by first space in charset
                spaceIndex = charset.indexOf(' ');

                // set up the rest of the arrays used for layout
                final int len = charset.length();
                glyphWidths = new byte[len];
                glyphOffsets = new short[len];
                int lastX = 0;

                // then read in and layout the arrays
                for (int j = 0; j < len;) {
                    glyphWidths[j] = data.readByte();
                    // Offsets are running sums of the widths. For example, widths 3, 5, 4 give
                    // offsets 0, 3, 8.
                    glyphOffsets[j] = (short) lastX;
                    lastX += glyphWidths[j];
                    ++j;
                }
                fontImage = Image.createImage(stream);
                imageHeight = fontImage.getHeight();
                // Cleared only after the image has loaded successfully.
                resourcePath = null;
            } catch (IOException iox) {
                return null;
            } finally {
                HttpUtils.closeStream(data);
            }
        }

        // Case-insensitive fonts match lowercased text, so their charset must hold lowercase
        // glyphs.
        if (!caseSensitive) {
            str = str.toLowerCase();
        }

        // map each glyph in str against the character set
        final int stringLength = str.length();
        int[] tokens = new int[stringLength];

        // Each token is a glyph index, -2 for a newline, or -1 for a character not in the charset.
        for (int k = stringLength - 1; k >= 0; --k) {
            char c = str.charAt(k);
            if (c == '\n') {
                tokens[k] = -2;
            } else {
                tokens[k] = charset.indexOf(c);
            }
        }

        return new ImageStrip(fontImage, tokens, glyphOffsets, glyphWidths,
                imageHeight, spaceIndex, 1);
    }


    /**
     * Returns one shared font per path. Nothing is read until layout is called.
     */
    public static BitmapFont forPath(String path) {
        BitmapFont f = (BitmapFont) cache.get(path);
        if (f == null) {
            f = new BitmapFont(path);
            cache.put(path, f);
        }
        return f;
    }
}
