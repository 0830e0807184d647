/*
 * Item body that wraps its text into lines when laid out and draws those stored lines when
 * painted. New text appears only after layoutBody runs again, which setText triggers through
 * relayout. applyStyle supplies the font and colour that both layout and paint use.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A text wrapped to the available width (the StringItem role); appearance mode 2 makes it a button.
public class TextItem extends BaseItem {
    public String text;
    public Font font = Font.getDefaultFont();
    public int color;
    /**
     * Empty until the first layoutBody, so painting before layout draws nothing.
     */
    private String[] lines = new String[0];

    public TextItem(String label, String text) {
        this(label, text, 0, null);
    }

    public TextItem(String label, String text, int appearanceMode) {
        this(label, text, appearanceMode, null);
    }

    public TextItem(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    public TextItem(String label, String text, int appearanceMode, Style style) {
        super(label, 0, appearanceMode, style);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        relayout();
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        // A style without a font falls back to the platform default, so font is never null during
        // layout.
        font = style.font != null ? style.font : Font.getDefaultFont();
        color = style.getValue();
    }

    public void layoutBody(int firstLineWidth, int lineWidth) {
        // Null text yields no lines, so the measured width and height both come out zero.
        lines = text == null ? new String[0] : TextUtils.wrapText(text, font, firstLineWidth, lineWidth);
        extraWidth = 0;
        for (int i = 0; i < lines.length; i++) {
            extraWidth = Math.max(extraWidth, font.stringWidth(lines[i]));
        }
        // For example, three lines in a font 14 pixels high give a body height of 42.
        extraHeight = lines.length * font.getHeight();
    }

    public void paintBody(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.length; i++) {
            if (centered) {
                // Centres on the midpoint of the borders: with borders 10 and 110, lines are drawn
                // centred at x 60.
                g.drawString(lines[i], leftBorder + (rightBorder - leftBorder) / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else if (rightAligned) {
                g.drawString(lines[i], rightBorder, y, Graphics.TOP | Graphics.RIGHT);
            } else {
                g.drawString(lines[i], x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight();
        }
    }
}
