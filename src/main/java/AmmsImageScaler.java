/*
 * Feeds the stream to an AMMS JPEG media processor and reads the source size from its transform
 * control to work out the target height. It then re-encodes the result as JPEG at quality 90 into
 * memory and decodes those bytes into an Image. Any failure is logged and gives null, and the
 * input stream is closed either way.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.lcdui.Image;

/**
 * Scales a JPEG stream to the given width through the AMMS media processor,
 * keeping the aspect ratio of the source image.
 */
public class AmmsImageScaler {
    public static Image resizeImage(final InputStream is, final int width, final int height) {
        System.out.println("AmmsScaleImage()");
        ByteArrayOutputStream output = null;
        try {
            MediaProcessor processor = GlobalManager.createMediaProcessor("image/jpeg");
            output = new ByteArrayOutputStream();
            // -1 tells the processor the stream length is unknown.
            processor.setInput(is, -1);
            processor.setOutput(output);
            ImageTransformControl itc = (ImageTransformControl) processor.getControl(
                    "javax.microedition.amms.control.imageeffect.ImageTransformControl");
            final int itcSourceHeight = itc.getSourceHeight();
            final int itcSourceWidth = itc.getSourceWidth();
            // The height follows the width ratio with integer division: a 640x480 source scaled to
            // width 160 gives 480*160/640 = 120.
            final int targetHeightIts = (itcSourceHeight * width) / itcSourceWidth;
            itc.setTargetSize(width, targetHeightIts, 0);
            itc.setEnabled(true);
            ImageFormatControl ifc = (ImageFormatControl) processor.getControl(
                    "javax.microedition.amms.control.ImageFormatControl");
            ifc.setFormat("image/jpeg");
            ifc.setParameter("quality", 90);
            // complete blocks until processing ends, so the output buffer is full when it is read.
            processor.complete();
            byte[] data = output.toByteArray();
            return Image.createImage(data, 0, data.length);
        } catch (Throwable e) {
            DebugLog.log("Exception processing image " + is.toString() + ":" + e + "--" + e.getMessage());
        } finally {
            HttpUtils.closeStream(is);
        }
        return null;
    }
}
