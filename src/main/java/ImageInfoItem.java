/*
 * Draws a fixed 200 by 70 summary of a media item: its icon at the left, then, from x 70, the file
 * name, path and size in kilobytes on rows 12 pixels apart.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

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

    /**
     * The size ignores the container width; layoutBody clamps it when the container is narrower.
     */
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
        g.drawImage(preview.getIcon(), 0, 10, Graphics.TOP | Graphics.LEFT);
        g.setColor(104, 104, 104);
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        g.drawString(preview.getFileName(), 70, 10, Graphics.TOP | Graphics.LEFT);
        g.drawString(preview.getPath(), 70, 22, Graphics.TOP | Graphics.LEFT);
        // Integer division rounds the size down, so 1536 bytes shows as 1.
        g.drawString(new StringBuffer().append(String.valueOf(preview.getSizeAsInt() / 1024)).append(" ").append(Translations.getString("generic.kb")).toString(), 70, 34, Graphics.TOP | Graphics.LEFT);
    }
}
