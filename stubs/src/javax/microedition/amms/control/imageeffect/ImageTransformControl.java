// Stand-in for JSR-234 ImageTransformControl: only the members the app calls.
package javax.microedition.amms.control.imageeffect;

import javax.microedition.media.Control;

public interface ImageTransformControl extends Control {

    int getSourceWidth();

    int getSourceHeight();

    void setTargetSize(int width, int height, int rotation);

    void setEnabled(boolean enable);
}
