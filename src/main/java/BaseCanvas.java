import javax.microedition.lcdui.Graphics;

/**
 * Wraps the default slot with up to four side slots, each created on first use.
 */
public class BaseCanvas extends SlotCanvas
{
    public Container topItem;
    public Container rightItem;
    public Container leftItem;
    public Container bottomItem;
    /**
     * Field initializers run after the superclass constructor, so this picks up the defaultSlot
     * that constructor left.
     */
    public Container focusedSlot = defaultSlot;
    private int savedY;
    private int savedX;
    private int savedWidth;
    private int savedHeight;
    private boolean topBorderShown;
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
        if(topItem != null)
            topItem.removeAll();
        if(rightItem != null)
            rightItem.removeAll();
        if(leftItem != null)
            leftItem.removeAll();
        if(bottomItem != null)
            bottomItem.removeAll();
    }

    public void addItem(int side, BaseItem item)
    {
        addItem(side, item, null);
    }

    /**
     * Side codes: 4 selects topItem, 16 leftItem, 32 bottomItem, and any other value rightItem.
     * The style is applied to the item before it is placed.
     */
    public void addItem(int side, BaseItem item, Style container)
    {
        if(container != null)
            item.applyStyle(container);
        Container slot;
        switch(side)
        {
        case 4:
            if(topItem == null)
                topItem = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = topItem;
            break;

        case 16:
            if(leftItem == null)
                leftItem = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = leftItem;
            break;

        case 32:
            if(bottomItem == null)
                bottomItem = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = bottomItem;
            break;

        default:
            if(rightItem == null)
                rightItem = new Container(false, StyleSheet.DEFAULT_STYLE);
            slot = rightItem;
            break;
        }
        slot.ownerScreen = this;
        slot.defaultWrap = false;
        slot.add(item);
    }

    /**
     * Runs the base layout first, keeps the full area in the saved fields, then shrinks x, y,
     * width and height to the content area. Example for 240 wide: topItem is measured against 120;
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
        if(topItem != null)
        {
            // Tests bit 0x2000 (8192) of the slot's flags.
            topBorderShown = (topItem.properties.flags & 0x2000) == 8192;
            if(topBorderShown)
                topItem.setStyle(topItem.properties, true);
            int w2 = topItem.getContentWidth(itemWidth / 2, itemWidth / 2);
            itemX += w2;
            itemWidth -= w2;
        }
        if(rightItem != null)
        {
            rightBorderShown = (rightItem.properties.flags & 0x2000) == 8192;
            if(rightBorderShown)
                rightItem.setStyle(rightItem.properties, true);
            // Measured against half of the full width, not half of what topItem left over.
            int w2 = rightItem.getContentWidth(savedWidth / 2, savedWidth / 2);
            itemWidth -= w2;
        }
        if(leftItem != null)
        {
            // leftItem and bottomItem are measured against the full width and take height, not
            // width.
            int h2 = leftItem.getContentHeight(savedWidth, savedWidth);
            itemY += h2;
            itemHeight -= h2;
        }
        if(bottomItem != null)
        {
            int h2 = bottomItem.getContentHeight(savedWidth, savedWidth);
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
        if(topItem != null)
        {
            Style container = topItem.properties;
            if(topBorderShown)
            {
                if(container.callback != null)
                    container.callback.paint(container.x, container.y, topItem.contentWidth, (savedHeight - container.y) - container.height, g);
                if(container.handler != null)
                    container.handler.render(container.x, container.y, topItem.contentWidth, (savedHeight - container.y) - container.height, g);
            }
            topItem.x = 0;
            int verticalBaseline = savedY;
            // Flag bits 0x30 both set centre the slot vertically; 0x20 alone aligns it to the
            // bottom; otherwise it stays at the top. Example: height 320, container height 20,
            // content 100 gives offset 100 when centred and 200 at the bottom.
            if((container.flags & 0x30) == 48)
            {
                verticalBaseline += (((savedHeight - container.height) - ((Container)topItem).contentHeight) / 2);
            } else
            if((container.flags & 0x20) == 32)
                verticalBaseline += (savedHeight - container.height - ((Container)topItem).contentHeight);
            topItem.y = verticalBaseline;
            topItem.paint(0, verticalBaseline, 0, width, g);
        }
        if(rightItem != null)
        {
            Style container = rightItem.properties;
            if(rightBorderShown)
            {
                if(container.callback != null)
                    container.callback.paint(x + width + container.x, container.y, rightItem.contentWidth, (savedHeight - container.y) - container.height, g);
                if(container.handler != null)
                    container.handler.render(x + width + container.x, container.y, rightItem.contentWidth, (savedHeight - container.y) - container.height, g);
            }
            int verticalBaseline = savedY;
            if((container.flags & 0x30) == 48)
            {
                verticalBaseline += (((savedHeight - container.height) - ((Container)rightItem).contentHeight) / 2);
            } else
            if((container.flags & 0x20) == 32)
                verticalBaseline += (savedHeight - container.height - ((Container)rightItem).contentHeight);
            // Placed just right of the content area, whose width was reduced during layout.
            rightItem.x = x + width;
            rightItem.y = verticalBaseline;
            rightItem.paint(x + width, verticalBaseline, x + width, bottomY, g);
        }
        if(leftItem != null)
        {
            leftItem.x = savedX;
            leftItem.y = savedY;
            leftItem.paint(savedX, savedY, savedX, savedX + savedWidth, g);
        }
        if(bottomItem != null)
        {
            bottomItem.x = savedX;
            // Starts directly below the content area.
            bottomItem.y = y + height;
            bottomItem.paint(savedX, y + height, savedX, savedX + savedWidth, g);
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
                // Game actions 1, 2, 5 and 6 are Canvas UP, LEFT, RIGHT and DOWN. Any other action
                // is not handled.
                switch(game)
                {
                case 1:
                    possibleFocus = (new Container[]{
                        leftItem, topItem, rightItem, bottomItem
                    });
                    break;

                case 2:
                    possibleFocus = (new Container[]{
                        topItem, leftItem, bottomItem, rightItem
                    });
                    break;

                case 5:
                    possibleFocus = (new Container[]{
                        rightItem, leftItem, bottomItem, topItem
                    });
                    break;

                case 6:
                    possibleFocus = (new Container[]{
                        bottomItem, topItem, rightItem, leftItem
                    });
                    break;

                default:
                    return false;
                }
                for(int i = 0; i < possibleFocus.length; i++)
                {
                    Container possibleFocu = possibleFocus[i];
                    if(possibleFocu != null && possibleFocu.appearanceMode != 0)
                    {
                        candidate = possibleFocu;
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
        return super.isBusy() | (topItem != null && topItem.refreshDecorations()) | (rightItem != null && rightItem.refreshDecorations()) | (leftItem != null && leftItem.refreshDecorations()) | (bottomItem != null && bottomItem.refreshDecorations());
    }
}
