import javax.microedition.lcdui.Graphics;

// Paints the background of a style or screen (the Background role).
public abstract class Painter {

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    /**
     * Returns true when the painter changed and needs a repaint.
     */
    public boolean animate() {
        // By default a painter never asks for a repaint.
        return false;
    }

    public void recycle() {
    }
}
