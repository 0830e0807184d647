/*
 * Resizes an image by nearest-neighbour sampling in two passes. The first pass stretches columns
 * into an intermediate image of target width and source height, and the second stretches rows into
 * the final image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageScaler
{

    public static Image scale(
            Image sourceImage,
            int targetWidth,
            int targetHeight)
    {
        int sourceWidth = sourceImage.getWidth();
        int sourceHeight = sourceImage.getHeight();

        // traverse width
        Image targetImageHorizontal = Image.createImage(targetWidth, sourceHeight);
        Graphics gHorizontal = targetImageHorizontal.getGraphics();
        // Step between sampled source columns in 16.16 fixed point, starting half a step in. For
        // 100 columns down to 50, the step is 2 << 16, so columns 1, 3, 5 and so on are copied.
        // Target sizes must be positive.
        int widthStretch = (sourceWidth << 16) / targetWidth;
        int xPart = widthStretch / 2;
        for (int x = 0; x < targetWidth; x++)
        {
            gHorizontal.setClip(x, 0, 1, sourceHeight);
            gHorizontal.drawImage(sourceImage, x - (xPart >> 16), 0, Graphics.LEFT | Graphics.TOP);
            xPart += widthStretch;
        }


        Image targetImage = Image.createImage(targetWidth, targetHeight);
        Graphics gVertical = targetImage.getGraphics();

        int heightStretch = (sourceHeight << 16) / targetHeight;
        int yPart = heightStretch / 2;

        for (int y = 0; y < targetHeight; y++)
        {
            gVertical.setClip(0, y, targetWidth, 1);
            gVertical.drawImage(targetImageHorizontal, 0, y - (yPart >> 16), Graphics.LEFT | Graphics.TOP);
            yPart += heightStretch;
        }
        return targetImage;
    }

}
