/*
 * A 100 by 30 form item for one destination. It paints the destination's icon from CommunityIcons
 * at the top-left, or, when no icon is returned, a black outline with the caption in a small bold
 * proportional font. The size overloads that take an argument ignore it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DestinationPreview extends FormItemBase {

    public CommunityEntry destination;

    public DestinationPreview(CommunityEntry destination) {
        super(null);
        this.destination = destination;
    }

    public CommunityEntry getDestination() {
        return destination;
    }

    public int getPreferredWidth() {
        return 100;
    }

    public int getPreferredHeight() {
        return 30;
    }

    public int getPreferredWidth(int i) {
        return getPreferredWidth();
    }

    public int getPreferredHeight(int i) {
        return getPreferredHeight();
    }

    public void paintContent(Graphics g, int width, int height) {
        Image previewImage = getPreviewImage();

        if (previewImage != null) {
            g.drawImage(previewImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0, 0, 0);
            // Spans pixels 0 to 98 by 0 to 28, inside the 100 by 30 preferred size.
            g.drawRect(0, 0, 98, 28);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.drawString(destination.getCaption(), 5, 7, Graphics.TOP | Graphics.LEFT);
        }
    }

    private Image getPreviewImage() {
        return CommunityIcons.getIcon(destination);
    }
}
