/*
 * Draws one fixed 65 by 70 cell for a gallery item. The cell holds the thumbnail near the top, the
 * item's path as text laid out with a bitmap font, and, for non-folders, a movie or image
 * file-type icon placed by the thumbnail's lower edge. While the thumbnail is the placeholder
 * icon, a large progress image is drawn in its place.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MediaThumbnailItem 
  extends FormItemBase 
  implements AppStateProvider
{
    public GalleryItem media;
    private BitmapFont arialFont = BitmapFont.forPath("/Arial.bmf");

    private ImageStrip textRenderer;
 
  public MediaThumbnailItem(GalleryItem media)
  {
   
    super(null);
    this.media = media;

    textRenderer = arialFont.layout(this.media.getPath());
    // The fallback means textRenderer is non-null after construction even when the bitmap font
    // gives no layout.
    if (textRenderer == null) textRenderer = new ImageStrip(this.media.getPath());
    
    
  }

  public int getCellWidth()
  {
    return 65;
  }

  public int getCellHeight()
  {
    return 70;
  }

  public int getPreferredWidth(int available)
  {
    return getCellWidth();
  }

  public int getPreferredHeight(int available)
  {
    return getCellHeight();
  }

  public void paintContent(Graphics gc, int x, int y)
  {
    gc.setClip(0, 0, getCellWidth() - 4 , getCellHeight() );

    Image image = getCurrentImage();
    // Centres the image about x 28; a 40 px wide image starts at 30 - 20 - 2 = 8.
    gc.drawImage(image, 30 - image.getWidth() / 2  - 2, 1, Graphics.TOP
      | Graphics.LEFT);
    gc.setColor(104, 104, 104);
    gc.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
      Font.SIZE_SMALL));
    textRenderer.draw(1 + getTextX() , y - 14  , gc);
 
    if (!media.isFolder())
    {
        if (media.isMovie())
        {
            Image icon = ResourceImageCache.loadImage("/filetype_movie.png");
            gc.drawImage(icon , getIconX(), getCurrentImage().getHeight() -8 , Graphics.TOP | Graphics.LEFT);        
        }
        else
        {
            Image icon = ResourceImageCache.loadImage("/filetype_image.png");
            gc.drawImage(icon , getIconX(), getCurrentImage().getHeight() -8 , Graphics.TOP | Graphics.LEFT);        
        }
    }
  }

    private int getIconX()
    {
        // For a 40 px image, 65 / 2 + 20 - 14 = 32 + 20 - 14 = 38, which is 14 px left of the
        // image's right edge.
        return getCellWidth() / 2 + getCurrentImage().getWidth() / 2 -14;
    }

    private int getTextX()
    {
        
        // Centres the widest text line, clamped to 0 when the text is wider than the cell.
        int x = getCellWidth() / 2    - textRenderer.getMaxLineWidth() / 2;
        return x < 0 ? 0 : x; 
    }

    private Image getCurrentImage()
    {
        Image image = media.getThumbnail();
        // This reference comparison matches only if ResourceImageCache returns the same Image
        // instance for the placeholder path.
        return image == ResourceImageCache.loadImage("/image_icon.png") ? ProgressAnimation.getLargeProgressImage(): image;
    }

    public GalleryItem getGalleryItem()
    {
        return media;
    }

}
