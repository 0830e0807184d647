import javax.microedition.lcdui.Graphics;

/**
 * A drawing callback; layer starts at 1 for each new hook.
 */
public abstract class RenderHook {

    public int layer = 1;

    public abstract void render(int x, int offset, int width, int height, Graphics g);
}
