import javax.microedition.lcdui.Graphics;

// Fills its area with one ARGB colour; the alpha channel makes it translucent.
public class ColorOverlay extends Painter {
    private int argb;

    public ColorOverlay(int argb) {
        this.argb = argb;
    }

    /**
     * Only the part inside the clip is drawn: MicroEmulator's drawRGB ignores the clip and fails
     * outside the screen, and the focus style reaches past its item.
     */
    public void paint(int x, int y, int width, int height, Graphics g) {
        int left = Math.max(x, g.getClipX());
        int top = Math.max(y, g.getClipY());
        // This clips the rectangle to the clip area. For x = -10, width 50 and a clip starting at
        // 0, left is 0 and width is 40.
        width = Math.min(x + width, g.getClipX() + g.getClipWidth()) - left;
        height = Math.min(y + height, g.getClipY() + g.getClipHeight()) - top;
        // If nothing is visible, return before allocating the row.
        if (width <= 0) {
            return;
        }
        int[] row = new int[width];
        for (int i = 0; i < width; i++) {
            row[i] = argb;
        }
        for (int line = 0; line < height; line++) {
            // One row is reused for every line. The true argument blends by the alpha channel.
            g.drawRGB(row, 0, width, left, top + line, width, 1, true);
        }
    }
}
