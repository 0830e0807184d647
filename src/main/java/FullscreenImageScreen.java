/*
 * Shows the current local media item as a full-screen image with its filename on top. buildLayout
 * places a stored 240 by 320 image at once. onDisplayed then starts a thread that later swaps it
 * for an image scaled from the item's own stream.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public class FullscreenImageScreen extends AbstractScreen
    implements Runnable
{

    public FullscreenImageScreen(AppContext context)
    {
        super(context, StyleSheet.LAYOUT_FULLSCREEN);
    }

    public synchronized void buildLayout()
    {
        // getImageItem throws for a video, so building this screen for a video item fails here.
        Image image = getContext().getStorage().loadImage(getImageItem().getName(), 240, 320);
        addItem(new TextItem(null, (new StringBuffer().append(Translations.getString("fullscreenimage.filename")).append(" :").append(getImageItem().getFileName())).toString(), 0), StyleSheet.SLOT_TOP);
        addItem(new ImageItem(null, image, 0, null, 0), StyleSheet.SLOT_DEFAULT);
    }

    /**
     * Throws when the local media's current item is a video; anything else is returned.
     */
    private MediaItem getImageItem()
    {
        if(!getContext().getLocalMedia().getCurrentItem().isVideo())
        {
            return getContext().getLocalMedia().getCurrentItem();
        } else
        {
            throw new RuntimeException((new StringBuffer().append("This is not an image :")).append(getContext().getLocalMedia().getCurrentItem().getName()).toString());
        }
    }

    public void buildMenu()
    {
        addCommand(new Command(Translations.getString("fullscreenimage.back"), Command.BACK, 0));
    }

    public void commandAction(Command cmd, Displayable arg1)
    {
        // Any command, not only the back command, returns to the previous screen.
        navigateBack();
    }

    public void onDisplayed()
    {
        (new Thread(this)).start();
    }

    public void onHide()
    {
        cancelTimer();
    }

    // Replaces the preview with the full image once it has been loaded
    public void run()
    {
        try
        {
            Thread.sleep(20L);
            Image image = AmmsImageScaler.resizeImage(getContext().getLocalMedia().getCurrentItem().openStream(), 240, 320);
            if(image != null)
            {
                // buildLayout adds the filename text before the image, and item 1 is removed
                // before the scaled image is added. A null result leaves the first image in place.
                removeItem(1);
                addItem(new ImageItem(null, image, 0, null, 0), StyleSheet.SLOT_DEFAULT);
            }
        }
        catch(InterruptedException e) { }
    }
}
