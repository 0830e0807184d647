import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Displays an image, or a string value when no image is set, at the layout location for the ImageItem.
 * The image may be centered or left / right justified.
 */
public class ImageItem extends BaseItem {

    private Image image;
    private String text;
    private int textColor;
    private Font font;

    /**
     * -1 means no fixed height. Any other value replaces the computed height in layoutBody.
     */
    private int fixedHeight = -1;

    private int imageOffsetY;

    public ImageItem(String label, Image image, int layout, String text) {
        this(label, image, layout, text, 0);
    }

    public ImageItem(String label, Image image, int layout,
                            String text, int style) {
        this(label, image, layout, text, style, null);
    }

    public ImageItem(String label, Image image, int layout,
                     String text, int style, Style props) {
        super(label, layout, style, props);
        this.image = image;
        this.text = text;
    }

    /**
     * Relayout happens only when the layoutValid flag is set, and the flag is cleared first.
     */
    public void setImage(Image image) {
        this.image = image;
        if (layoutValid) {
            layoutValid = false;
            relayout();
        }
    }

    /**
     * imageOffsetY shifts only the image, never the text. The alignment flags apply only when
     * reversed is set. Otherwise the image is drawn at x. Centering uses the midpoint of x and
     * linkWidth: x 10 and linkWidth 110 give 60.
     */
    public void paintBody(int x, int y, int lineWidth, int linkWidth, Graphics g) {
        if (image != null) {
            y = y + imageOffsetY;
            if (reversed) {
                if (centered) {
                    g.drawImage(image, x + (linkWidth - x) / 2,
                            y, Graphics.HCENTER | Graphics.TOP);
                } else if (rightAligned) {
                    g.drawImage(image, linkWidth, y,
                            Graphics.RIGHT | Graphics.TOP);
                } else {
                    g.drawImage(image, x, y,
                            Graphics.LEFT | Graphics.TOP);
                }
            } else {
                g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
            }
        } else if (text != null) {
            g.setColor(textColor);
            g.setFont(font);
            g.drawString(text, x, y,
                    Graphics.LEFT | Graphics.TOP);
        }
    }


    /**
     * An image takes precedence over text. Text is measured with the styled font, or the default
     * font when no style set one.
     */
    public void layoutBody(int lineWidth, int linkWidth) {
        // calculate height based on image or text explicit dimensions
        if (image != null) {
            extraHeight = image.getHeight();
            extraWidth = image.getWidth();
        } else if (text != null) {
            if (font == null) // assume default font
                font = Font.getDefaultFont();
            extraHeight = font.getHeight();
            extraWidth = font.stringWidth(text);
        } else {
            extraHeight = 0;
            extraWidth = 0;
        }

        if (fixedHeight != -1) {
            extraHeight = fixedHeight;
        }
    }

    public String getDefaultLabel() {
        return "img";
    }

    /**
     * The text colour and font come from the style properties, after the base style has been
     * applied.
     */
    public void applyStyle(Style props) {
        super.applyStyle(props);
        textColor = props.getValue();
        font = props.font;
    }

}
