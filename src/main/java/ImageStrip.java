/*
 * Holds one string that is already split into tokens. It is drawn either from a bitmap font strip
 * or, when built from plain text, in a small bold proportional system font. In bitmap form, each
 * token indexes the glyph offset and width tables, -2 breaks the line, and any other negative
 * value stands for a character the font lacks. The constructor measures the widest line once, so
 * callers can lay out the text before drawing it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// A string laid out in a BitmapFont, or in a system font when no font file could be loaded.
public class ImageStrip {

    private Image fontImage;
    private int[] tokens;
    private short[] glyphOffsets;
    private byte[] glyphWidths;
    private int fontHeight;
    private int spaceIndex;
    private int lineSpacing;
    private String text;
    private Font font;
    private int maxLineWidth;

    public ImageStrip(Image fontImage, int[] tokens, short[] glyphOffsets, byte[] glyphWidths,
            int fontHeight, int spaceIndex, int lineSpacing) {
        this.fontImage = fontImage;
        this.tokens = tokens;
        this.glyphOffsets = glyphOffsets;
        this.glyphWidths = glyphWidths;
        this.fontHeight = fontHeight;
        this.spaceIndex = spaceIndex;
        this.lineSpacing = lineSpacing;
        int lineWidth = 0;
        // Example: tokens with widths 5 and 6, then -2, then a token of width 4 give line widths
        // 5, 11, 0 and 4, so maxLineWidth ends at 11.
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i] == -2) {
                lineWidth = 0;
            } else {
                lineWidth += glyphWidth(tokens[i]);
            }
            if (lineWidth > maxLineWidth) {
                maxLineWidth = lineWidth;
            }
        }
    }

    public ImageStrip(String text) {
        this.text = text;
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.maxLineWidth = font.stringWidth(text);
    }

    // Characters missing from the charset take the width of a space.
    private int glyphWidth(int token) {
        // Every negative token is measured as a space; the constructor and draw deal with -2
        // before they call this.
        if (token < 0) {
            token = spaceIndex;
        }
        // When the font has no space glyph, meaning spaceIndex is negative, missing characters
        // take no width.
        return token < 0 ? 0 : glyphWidths[token];
    }

    public int getMaxLineWidth() {
        return maxLineWidth;
    }

    public void draw(int x, int y, Graphics g) {
        // fontImage is null only for the text constructor, which also sets font and text.
        if (fontImage == null) {
            g.setFont(font);
            g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
            return;
        }
        int cx = x;
        for (int i = 0; i < tokens.length; i++) {
            int token = tokens[i];
            if (token == -2) {
                cx = x;
                // A line break returns the pen to the starting x and moves it down by the font
                // height plus the line spacing.
                y += fontHeight + lineSpacing;
            } else {
                // Spaces and zero-width glyphs are not drawn, but the pen still advances by their
                // width.
                if (token >= 0 && token != spaceIndex && glyphWidths[token] > 0) {
                    g.drawRegion(fontImage, glyphOffsets[token], 0, glyphWidths[token], fontHeight,
                            Sprite.TRANS_NONE, cx, y, Graphics.TOP | Graphics.LEFT);
                }
                cx += glyphWidth(token);
            }
        }
    }
}
