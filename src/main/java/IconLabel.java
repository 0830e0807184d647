/*
 * Adds an optional image on one side of a text item. layoutBody narrows the text by the image
 * width plus innerSpacing, then widens the item by the same amount and raises its height when the
 * image is taller. paintBody draws the image and moves the matching border inward before the text
 * is painted.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A text with an image beside it, on the left unless aligned RIGHT (the IconItem role).
public class IconLabel extends TextItem {
    public Image image;
    private int imageAlign = Graphics.LEFT;

    public IconLabel(String text, Image image, Style style) {
        this(null, text, image, style);
    }

    public IconLabel(String label, String text, Image image, Style style) {
        super(label, text, 0, style);
        this.image = image;
    }

    public void setImage(Image image) {
        this.image = image;
        // relayout is needed because the image width changes how the text wraps.
        relayout();
    }

    public void setAlignment(int imageAlign) {
        this.imageAlign = imageAlign;
    }

    public void setAppearanceMode(int appearanceMode) {
        this.appearanceMode = appearanceMode;
    }

    public void layoutBody(int firstLineWidth, int lineWidth) {
        int imageWidth = image == null ? 0 : image.getWidth() + innerSpacing;
        super.layoutBody(firstLineWidth - imageWidth, lineWidth - imageWidth);
        extraWidth += imageWidth;
        if (image != null && image.getHeight() > extraHeight) {
            extraHeight = image.getHeight();
        }
    }

    public void paintBody(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (image != null) {
            int imageWidth = image.getWidth() + innerSpacing;
            // With RIGHT alignment, the image's right edge is placed at x + extraWidth and only
            // the right border moves in; the text still starts at x.
            if (imageAlign == Graphics.RIGHT) {
                g.drawImage(image, x + extraWidth, y, Graphics.TOP | Graphics.RIGHT);
                rightBorder -= imageWidth;
            } else {
                g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                x += imageWidth;
                leftBorder += imageWidth;
            }
        }
        super.paintBody(x, y, leftBorder, rightBorder, g);
    }
}
