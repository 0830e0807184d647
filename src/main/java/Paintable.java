import javax.microedition.lcdui.Graphics;

/**
 * Implementations draw themselves onto the given Graphics.
 */
public interface Paintable {
    void paint(Graphics g);
}
