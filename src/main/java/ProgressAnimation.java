/*
 * Supplies spinner frames loaded from resources named by a shared frame counter. It also keeps one
 * shared image item, which a thread started when the class first loads updates with the next frame
 * every 500 ms.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

public class ProgressAnimation
{
    public static int frame = 1;
    public static ImageItem progressIndicator;

    public static Image getProgressImage()
    {
        return ResourceImageCache.loadImage(progressImageName());
    }

    private static String progressImageName()
    {
        // Frame 3 gives "/progress_java_3.png"; the large name adds "_large" before ".png".
        return new StringBuffer().append("/progress_java_").append(frame).append(".png").toString();
    }

    public static Image getLargeProgressImage()
    {
        return ResourceImageCache.loadImage(largeProgressImageName());
    }

    private static String largeProgressImageName()
    {
        return new StringBuffer().append("/progress_java_").append(frame).append("_large.png").toString();
    }

    public static void advanceFrame()
    {
        frame++;
        // The counter runs from 1 to 5; after 5 it returns to 1.
        if(frame > 5)
            frame = 1;
    }

    public static BaseItem getProgressIndicator()
    {
        return progressIndicator;
    }

    static 
    {
        progressIndicator = new ImageItem(null, ResourceImageCache.loadImage("/progress_java_1.png"), Item.LAYOUT_CENTER, null, 0);
        // Cycles the shared indicator through its frames every 500 ms
        (new Thread() {

            public void run()
            {
                // The loop never ends, so the thread runs for as long as the application does.
                do
                {
                    advanceFrame();
                    progressIndicator.setImage(getProgressImage());
                    Sleeper.sleep(500);
                } while(true);
            }
        }).start();
    }
}
