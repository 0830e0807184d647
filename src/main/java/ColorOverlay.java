import javax.microedition.lcdui.Graphics;

// Fills its area with one ARGB colour; the alpha channel makes it translucent.
public class ColorOverlay extends Painter {
    private int argb;

    public ColorOverlay(int argb) {
        this.argb = argb;
    }

    public void paint(int x, int y, int width, int height, Graphics g) {
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int line = 0; line < height; line++) {
            g.drawRGB(row, 0, width, x, y + line, width, 1, true);
        }
    }
}
