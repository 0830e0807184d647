/*
 * Draws a rounded-rectangle border in one color as a render hook, building thickness from stacked
 * one-pixel outlines.
 */
import javax.microedition.lcdui.Graphics;

public class RoundRectBorder extends RenderHook {
    private int color;
    private int arcWidth;
    private int arcHeight;

    /**
     * The stroke is stored in strokeWidth and sets how many nested outlines are drawn.
     */
    public RoundRectBorder(int color, int stroke, int arcWidth, int arcHeight) {
        this.color = color;
        this.strokeWidth = stroke;
        this.arcWidth = arcWidth;
        this.arcHeight = arcHeight;
    }

    public void render(int px, int py, int width, int height, Graphics g) {
        g.setColor(color);
        // drawRoundRect covers one pixel more than its width and height, so one is taken off to
        // stay inside the area.
        int w = width - 1;
        int h = height - 1;
        g.drawRoundRect(px, py, w, h, arcWidth, arcHeight);
        if (strokeWidth > 1) {
            // Stroke 3 with width 20 draws outlines of width 19, 17 and 15, inset by 0, 1 and 2.
            for (int i = strokeWidth - 1; i > 0; i--)
                g.drawRoundRect(px + i, py + i, w - (2 * i), h - (2 * i), arcWidth, arcHeight);
        }
    }

    public RoundRectBorder() {
    }
}
