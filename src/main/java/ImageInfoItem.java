import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A fixed 200 x 70 box with the icon at the left and three text lines from x 70.
 */
public class ImageInfoItem extends FormItemBase
{
    private MediaItem preview;

    public ImageInfoItem(MediaItem item)
    {
        super(null);
        preview = item;
    }

    public int contentWidth()
    {
        return 200;
    }

    public int contentHeight()
    {
        return 70;
    }

    public int getPreferredWidth(int containerWidth)
    {
        return contentWidth();
    }

    public int getPreferredHeight(int containerWidth)
    {
        return contentHeight();
    }

    public void paintContent(Graphics g, int width, int height)
    {
        g.drawImage(preview.getIcon(), 0, 10, 20);
        g.setColor(104, 104, 104);
        // A small, bold, proportional font. Anchor 20 is TOP | LEFT.
        Font font = Font.getFont(64, 1, 8);
        g.setFont(font);
        g.drawString(preview.getFileName(), 70, 10, 20);
        g.drawString(preview.getPath(), 70, 22, 20);
        // Size in whole kilobytes, truncated: 1500 bytes shows as 1.
        g.drawString(new StringBuffer().append(String.valueOf(preview.getSizeAsInt() / 1024)).append(" ").append(Translations.getString("generic.kb")).toString(), 70, 34, 20);
    }
}
