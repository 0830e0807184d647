import javax.microedition.lcdui.Graphics;

/**
 * Bridges BaseCanvas to CanvasScreen: the content panel is the default slot, the content area is
 * handed to layoutSlots in x, y, width and height and taken back from them, the content is painted
 * through paintSlots, the animation tick asks isBusy, and keys go through the screen hook
 * handleKeyPress to moveFocus.
 */
public class SlotCanvas extends FormScreen {
    public Container defaultSlot;
    public int x;
    public int y;
    public int width;
    public int height;
    /** Right edge of the screen. */
    public int screenRight;
    public ScreenListener focusListener;

    public SlotCanvas(String title, Style style) {
        super(title, style);
        // defaultSlot is the same object as contentPanel, not a copy.
        defaultSlot = contentPanel;
    }

    public void layout(int x, int y, int width, int height) {
        super.layout(x, y, width, height);
        // A zero or negative size skips the slot pass and leaves the content area as super.layout
        // set it.
        if (width >= 1 && height >= 1) {
            this.x = contentX;
            this.y = contentY;
            this.width = contentWidth;
            this.height = contentHeight;
            screenRight = viewWidth;
            // Subclasses may move or shrink the area through these fields. Whatever they leave
            // there is written back as the content area.
            layoutSlots(this.x, this.y, this.width, this.height);
            contentX = this.x;
            contentY = this.y;
            contentWidth = this.width;
            contentHeight = this.height;
        }
    }

    /**
     * Empty by default, so the content area stays as super.layout laid it out.
     */
    public void layoutSlots(int x, int y, int width, int height) {
    }

    public void paintContent(Graphics g) {
        paintSlots(g);
    }

    public void paintSlots(Graphics g) {
        super.paintContent(g);
    }

    public boolean update() {
        return isBusy();
    }

    public boolean isBusy() {
        return super.update();
    }

    public boolean handleKeyPressed(int keyCode, int gameAction) {
        return handleKeyPress(keyCode, gameAction);
    }

    public boolean handleKeyPress(int keyCode, int gameAction) {
        return moveFocus(keyCode, gameAction);
    }

    /**
     * A subclass can override handleKeyPress to intercept keys. Calling moveFocus from it keeps
     * the base focus movement.
     */
    public boolean moveFocus(int keyCode, int gameAction) {
        return super.handleKeyPressed(keyCode, gameAction);
    }

    public void disposeSlots() {
    }
}
