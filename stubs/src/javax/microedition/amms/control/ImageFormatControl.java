// Stand-in for JSR-234 ImageFormatControl: only the members the app calls.
package javax.microedition.amms.control;

import javax.microedition.media.Control;

public interface ImageFormatControl extends Control {

    void setFormat(String format);

    int setParameter(String parameter, int value);
}
