import javax.microedition.lcdui.Graphics;

/**
 * Draws a border; strokeWidth starts at 1 for each new hook.
 */
public abstract class RenderHook {

    public int strokeWidth = 1;

    public abstract void render(int x, int offset, int width, int height, Graphics g);
}
