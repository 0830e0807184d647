import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Wraps the default slot with up to four side slots, each created on first use.
 */
public class BaseCanvas extends SlotCanvas
{
    public Container leftSlot;
    public Container rightSlot;
    public Container topSlot;
    public Container bottomSlot;
    /**
     * Field initializers run after the superclass constructor, so this picks up the defaultSlot
     * that constructor left.
     */
    public Container focusedSlot = defaultSlot;
    private int savedY;
    private int savedX;
    private int savedWidth;
    private int savedHeight;
    private boolean leftBorderShown;
    private boolean rightBorderShown;

    public BaseCanvas(String title)
    {
        this(title, null);
    }

    public BaseCanvas(String title, Style style)
    {
        super(title, style);
        defaultSlot.defaultWrap = false;
    }

    /**
     * The side slots are disposed after the slots handled by the superclass.
     */
    public void disposeSlots()
    {
        super.disposeSlots();
        if(leftSlot != null)
            leftSlot.removeAll();
        if(rightSlot != null)
            rightSlot.removeAll();
        if(topSlot != null)
            topSlot.removeAll();
        if(bottomSlot != null)
            bottomSlot.removeAll();
    }

    public void addItem(int side, BaseItem item)
    {
        addItem(side, item, null);
    }

    /**
     * Sides: Graphics.LEFT selects leftSlot, TOP topSlot, BOTTOM bottomSlot, any other rightSlot.
     * The style is applied to the item before it is placed.
     */
    public void addItem(int side, BaseItem item, Style container)
    {
        if(container != null)
            item.applyStyle(container);
        Container slot;
        switch(side)
        {
        case Graphics.LEFT:
            if(leftSlot == null)
                leftSlot = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = leftSlot;
            break;

        case Graphics.TOP:
            if(topSlot == null)
                topSlot = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = topSlot;
            break;

        case Graphics.BOTTOM:
            if(bottomSlot == null)
                bottomSlot = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = bottomSlot;
            break;

        default:
            if(rightSlot == null)
                rightSlot = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = rightSlot;
            break;
        }
        slot.ownerScreen = this;
        slot.defaultWrap = false;
        slot.add(item);
    }

    /**
     * Runs the base layout first, keeps the full area in the saved fields, then shrinks x, y,
     * width and height to the content area. Example for 240 wide: leftSlot is measured against 120;
     * if it takes 40, content x moves by 40 and width drops to 200.
     */
    public void layoutSlots(int x, int y, int width, int height)
    {
        super.layoutSlots(x, y, width, height);
        int itemX = this.x;
        int itemY = this.y;
        int itemWidth = this.width;
        int itemHeight = this.height;
        savedWidth = itemWidth;
        savedHeight = itemHeight;
        savedY = this.y;
        savedX = this.x;
        if(leftSlot != null)
        {
            // Tests bit 0x2000 (8192) of the slot's flags.
            leftBorderShown = (leftSlot.properties.flags & 0x2000) == 8192;
            if(leftBorderShown)
                leftSlot.setStyle(leftSlot.properties, true);
            int w2 = leftSlot.getContentWidth(itemWidth / 2, itemWidth / 2);
            itemX += w2;
            itemWidth -= w2;
        }
        if(rightSlot != null)
        {
            rightBorderShown = (rightSlot.properties.flags & 0x2000) == 8192;
            if(rightBorderShown)
                rightSlot.setStyle(rightSlot.properties, true);
            // Measured against half of the full width, not half of what leftSlot left over.
            int w2 = rightSlot.getContentWidth(savedWidth / 2, savedWidth / 2);
            itemWidth -= w2;
        }
        if(topSlot != null)
        {
            // topSlot and bottomSlot are measured against the full width and take height, not
            // width.
            int h2 = topSlot.getContentHeight(savedWidth, savedWidth);
            itemY += h2;
            itemHeight -= h2;
        }
        if(bottomSlot != null)
        {
            int h2 = bottomSlot.getContentHeight(savedWidth, savedWidth);
            itemHeight -= h2;
        }
        // The default slot is laid out with the reduced width; its height is set only after the
        // content area is known.
        defaultSlot.invalidateLayout();
        defaultSlot.updateLayout(itemWidth, itemWidth);
        this.x = itemX;
        this.y = itemY;
        this.width = itemWidth;
        this.height = itemHeight;
        defaultSlot.setVisibleHeight(itemHeight);
    }

    /**
     * Positions use the full area saved during layout, because x, y, width and height now describe
     * the content area.
     */
    public void paintSlots(javax.microedition.lcdui.Graphics g)
    {
        if(leftSlot != null)
        {
            Style container = leftSlot.properties;
            if(leftBorderShown)
            {
                if(container.backgroundPainter != null)
                    container.backgroundPainter.paint(container.marginLeft, container.marginTop, leftSlot.contentWidth, (savedHeight - container.marginTop) - container.marginBottom, g);
                if(container.border != null)
                    container.border.render(container.marginLeft, container.marginTop, leftSlot.contentWidth, (savedHeight - container.marginTop) - container.marginBottom, g);
            }
            leftSlot.x = 0;
            int verticalBaseline = savedY;
            // Flag bits 0x30 both set centre the slot vertically; 0x20 alone aligns it to the
            // bottom; otherwise it stays at the top. Example: height 320, container height 20,
            // content 100 gives offset 100 when centred and 200 at the bottom.
            if((container.flags & 0x30) == 48)
            {
                verticalBaseline += (((savedHeight - container.marginBottom) - leftSlot.contentHeight) / 2);
            } else
            if((container.flags & 0x20) == 32)
                verticalBaseline += (savedHeight - container.marginBottom - leftSlot.contentHeight);
            leftSlot.y = verticalBaseline;
            leftSlot.paint(0, verticalBaseline, 0, width, g);
        }
        if(rightSlot != null)
        {
            Style container = rightSlot.properties;
            if(rightBorderShown)
            {
                if(container.backgroundPainter != null)
                    container.backgroundPainter.paint(x + width + container.marginLeft, container.marginTop, rightSlot.contentWidth, (savedHeight - container.marginTop) - container.marginBottom, g);
                if(container.border != null)
                    container.border.render(x + width + container.marginLeft, container.marginTop, rightSlot.contentWidth, (savedHeight - container.marginTop) - container.marginBottom, g);
            }
            int verticalBaseline = savedY;
            if((container.flags & 0x30) == 48)
            {
                verticalBaseline += (((savedHeight - container.marginBottom) - rightSlot.contentHeight) / 2);
            } else
            if((container.flags & 0x20) == 32)
                verticalBaseline += (savedHeight - container.marginBottom - rightSlot.contentHeight);
            // Placed just right of the content area, whose width was reduced during layout.
            rightSlot.x = x + width;
            rightSlot.y = verticalBaseline;
            rightSlot.paint(x + width, verticalBaseline, x + width, screenRight, g);
        }
        if(topSlot != null)
        {
            topSlot.x = savedX;
            topSlot.y = savedY;
            topSlot.paint(savedX, savedY, savedX, savedX + savedWidth, g);
        }
        if(bottomSlot != null)
        {
            bottomSlot.x = savedX;
            // Starts directly below the content area.
            bottomSlot.y = y + height;
            bottomSlot.paint(savedX, y + height, savedX, savedX + savedWidth, g);
        }
        super.paintSlots(g);
    }

    /**
     * The focused slot sees the key first. If it does not consume it, focus from the default slot
     * goes to the first non-null side slot that can take the focus, in a per-direction order. From
     * any side slot it returns to the default slot.
     */
    public boolean moveFocus(int key, int game)
    {
        boolean result = focusedSlot.handleKey(key, game);
        if(!result)
        {
            Container candidate = null;
            if(focusedSlot == defaultSlot)
            {
                // Side slots in the order they are tried for each direction
                Container possibleFocus[] = null;
                // Any other game action is not handled.
                switch(game)
                {
                case Canvas.UP:
                    possibleFocus = (new Container[]{
                        topSlot, leftSlot, rightSlot, bottomSlot
                    });
                    break;

                case Canvas.LEFT:
                    possibleFocus = (new Container[]{
                        leftSlot, topSlot, bottomSlot, rightSlot
                    });
                    break;

                case Canvas.RIGHT:
                    possibleFocus = (new Container[]{
                        rightSlot, topSlot, bottomSlot, leftSlot
                    });
                    break;

                case Canvas.DOWN:
                    possibleFocus = (new Container[]{
                        bottomSlot, leftSlot, rightSlot, topSlot
                    });
                    break;

                default:
                    return false;
                }
                for(int i = 0; i < possibleFocus.length; i++)
                {
                    Container sideSlot = possibleFocus[i];
                    if(sideSlot != null && sideSlot.appearanceMode != 0)
                    {
                        candidate = sideSlot;
                        break;
                    }
                }
            } else
            {
                candidate = defaultSlot;
            }
            if(candidate != null && candidate != focusedSlot)
            {
                setFocused(candidate);
                result = true;
            }
        }
        return result;
    }

    public BaseItem getFocusedContent()
    {
        if(focusedSlot != null)
            return focusedSlot.focusedItem;
        else
            return null;
    }

    /**
     * The old slot loses the focus and gets its own style back before the new one takes the focus
     * style. The listener runs after focusedSlot is updated.
     */
    private void setFocused(Container slot)
    {
        focusedSlot.onFocusLost(focusedSlot.properties);
        slot.onFocusGained(StyleSheet.ATTR_FOCUS, 0);
        focusedSlot = slot;
        if(focusListener != null)
            focusListener.screenChanged(this);
    }

    public boolean isBusy()
    {
        // Non-short-circuit | calls every refreshDecorations; the && still guards the null slots.
        return super.isBusy() | (leftSlot != null && leftSlot.refreshDecorations()) | (rightSlot != null && rightSlot.refreshDecorations()) | (topSlot != null && topSlot.refreshDecorations()) | (bottomSlot != null && bottomSlot.refreshDecorations());
    }
}
