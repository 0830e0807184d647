/*
 * Base for views that take over how a container's items are laid out and drawn. attach reads the
 * padding and the LAYOUT_EXPAND flag from a style. The focus hooks set focused and then read the
 * style again. paint records the container and passes drawing on to drawArrows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

// A view that lays out and draws a container's items in its own way (the ItemView role).
public abstract class ItemView extends LayoutItem {
    public boolean reversed;
    public boolean detachHandler;
    public int padding;
    public int anchor;
    public int contentWidth;
    public int contentHeight;
    public Container itemGroup;

    public boolean fillsWidth() {
        return reversed;
    }

    public void attach(Style style) {
        padding = style.padding;
        // reversed is true only when the style's flags include LAYOUT_EXPAND, and fillsWidth
        // reports this value.
        reversed = (style.flags & Item.LAYOUT_EXPAND) == Item.LAYOUT_EXPAND;
    }

    public void saveBuffer(Style style, int direction) {
        focused = true;
        attach(style);
    }

    public void restoreBuffer(Style style) {
        focused = false;
        attach(style);
    }

    public void paint(BaseItem item, int x, int y, int leftBorder, int rightBorder, Graphics g) {
        // The item is cast to Container, so any other item type throws ClassCastException here.
        itemGroup = (Container) item;
        drawArrows(item, x, y, leftBorder, rightBorder, g);
    }

    public abstract void drawArrows(BaseItem item, int x, int y, int leftBorder, int rightBorder, Graphics g);
}
