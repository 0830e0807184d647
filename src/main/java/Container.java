import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// An item holding a vertically scrolling list of items; a style with key 4 (columns) lays them
// out through a GridContainer view instead.
public class Container extends BaseItem {
    /**
     * The current items. laidOutChildren holds the copy taken at the last measure().
     */
    public ObjectList children = new ObjectList();
    /** The items as of the last layout. */
    public BaseItem[] laidOutChildren = new BaseItem[0];
    /**
     * Insert and remove shift this index so it keeps pointing at focusedItem. It is -1 when
     * nothing has focus.
     */
    public int focusedIndex = -1;
    public BaseItem focusedItem;
    /** The style the focused item had before it took the focus. */
    public Style savedStyle;
    /** Focus the first focusable item on layout. */
    public boolean focusFirst;
    /** Focus moves from the last item to the first and back. */
    public boolean defaultWrap = true;
    public boolean nestedFocus;
    public boolean screenContent;
    /** Height available for painting; -1 means no limit, so no scrolling. */
    public int visibleHeight;
    /** Vertical offset of the items, 0 or negative. */
    public int scrollOffset;
    public int scrollIndex;
    /**
     * Set by scrollToItem while the layout is invalid. updateLayout performs the pending scroll
     * afterwards.
     */
    public boolean scrollPending;
    public int pendingScrollIndex;

    public Container(boolean focusFirst) {
        this(null, focusFirst, null, -1);
    }

    public Container(boolean focusFirst, Style style) {
        this(null, focusFirst, style, -1);
    }

    public Container(String label, boolean focusFirst, Style style, int height) {
        super(label, 0, 0, style);
        this.focusFirst = focusFirst;
        this.visibleHeight = height;
    }

    public void add(BaseItem item) {
        insert(children.size(), item);
    }

    public void add(BaseItem item, Style style) {
        add(item);
        if (style != null) {
            item.setStyle(style);
        }
    }

    public void add(int index, BaseItem item, Style style) {
        insert(index, item);
        if (style != null) {
            item.setStyle(style);
        }
    }

    /** Puts the item in place of the one at index. */
    public void set(int index, BaseItem item, Style style) {
        // Removing first clears the focus if the replaced item had it. The new item does not take
        // the focus over.
        remove(index);
        add(index, item, style);
    }

    public void insert(int index, BaseItem item) {
        item.parent = this;
        children.insert(index, item);
        // An insert at or before the focused position shifts the focus down by one. Example: focus
        // 2, insert at 1, focus becomes 3.
        if (focusedItem != null && focusedIndex >= index) {
            focusedIndex++;
            focusChanged();
        }
        relayout();
    }

    public BaseItem remove(int index) {
        BaseItem item = (BaseItem) children.remove(index);
        // Removing the focused item clears the focus instead of moving it to a neighbour.
        if (item == focusedItem) {
            if (item.commandsRegistered) {
                item.onFocusLost(savedStyle);
            }
            focusedItem = null;
            focusedIndex = -1;
        } else if (index < focusedIndex) {
            // Removing an item before the focused one shifts the focus index down. Example: focus
            // 3, remove 1, focus becomes 2.
            focusedIndex--;
        }
        focusChanged();
        relayout();
        return item;
    }

    public void removeAll() {
        if (focusedItem != null && focusedItem.commandsRegistered) {
            focusedItem.onFocusLost(savedStyle);
        }
        // The scroll returns to the top along with the focus reset.
        children.clear();
        focusedItem = null;
        focusedIndex = -1;
        scrollOffset = 0;
        focusChanged();
        relayout();
    }

    public int size() {
        return children.size();
    }

    public BaseItem getItem(int index) {
        return (BaseItem) children.get(index);
    }

    public BaseItem[] getItems() {
        BaseItem[] items = new BaseItem[children.size()];
        children.toArray(items);
        return items;
    }

    public int getFocusedIndex() {
        return focusedIndex;
    }

    public BaseItem getSelectedItem() {
        return focusedItem;
    }

    public void setFocusedIndex(int index) {
        setFocus(index, getItem(index), 0);
    }

    /**
     * Moves the focus to the item at index. The item gets the focus style only while this
     * container is a root or has the focus itself.
     */
    public void setFocus(int index, BaseItem item, int direction) {
        BaseItem previous = focusedItem;
        // The old item loses its focus style only if it actually had the focus, as shown by
        // commandsRegistered.
        if (previous != null && previous != item && previous.commandsRegistered) {
            previous.onFocusLost(savedStyle);
        }
        focusedIndex = index;
        focusedItem = item;
        focusChanged();
        if (item != null && !item.commandsRegistered && (parent == null || commandsRegistered)) {
            savedStyle = item.onFocusGained(StyleSheet.ATTR_FOCUS, direction);
        }
        if (item != null) {
            // The focused item's box becomes this container's target area. A parent container
            // scrolls to that area instead of this container's whole box.
            targetX = item.x;
            targetY = item.y;
            targetWidth = item.contentWidth;
            targetHeight = item.contentHeight;
            scrollToItem(index, item, direction);
        }
    }

    private void focusChanged() {
        // Keeps the grid view's focus in step with this container's focus.
        if (overlay != null) {
            ((GridContainer) overlay).focusIndex = focusedIndex;
            ((GridContainer) overlay).focusedItem = focusedItem;
        }
    }

    /**
     * A focused container keeps its own style (unless it has a focus style) and passes the focus
     * on to its focused or first focusable item. Without one it takes the focus itself.
     */
    public Style onFocusGained(Style style, int direction) {
        int index = focusedIndex;
        // With no focus, or a focused item that cannot take focus, pick the first focusable item.
        // When entering with UP, pick the last one instead.
        if (focusedItem == null || focusedItem.appearanceMode == 0) {
            BaseItem[] items = getItems();
            index = direction == Canvas.UP ? nextFocusable(items.length, false, items) : nextFocusable(-1, true, items);
        }
        // With nothing focusable inside, the container takes the focus itself.
        if (index == -1) {
            return super.onFocusGained(style, direction);
        }
        ensureStyle();
        // Returns the style from before the focus style, so it can be restored when the focus is
        // lost.
        Style previous = currentStyle;
        if (focusStyle != null) {
            setStyle(focusStyle);
        }
        // Must be set before setFocus. Otherwise a nested container's child would not receive its
        // focus style.
        commandsRegistered = true;
        setFocus(index, getItem(index), direction);
        registerCommands();
        return previous;
    }

    public void onFocusLost(Style style) {
        if (focusedItem != null && focusedItem.commandsRegistered) {
            focusedItem.onFocusLost(savedStyle);
        }
        super.onFocusLost(style);
    }

    /**
     * The style without its background and border, which the owner paints (a screen, or a slot
     * of a BaseCanvas).
     */
    public void setStyle(Style style, boolean ignoreBackground) {
        properties = style;
        initItem(style, ignoreBackground);
    }

    public void applyStyle(Style style) {
        super.applyStyle(style);
        // Style key 4 creates the grid view once and relays it out for every such style. A later
        // style without key 4 leaves the grid view in place.
        if (style.getInteger(4) != null) {
            if (overlay == null) {
                overlay = new GridContainer();
                focusChanged();
            }
            overlay.applyLayout(style);
        }
    }

    public void invalidateLayout() {
        layoutValid = false;
    }

    public void layoutBody(int firstLineWidth, int lineWidth) {
        measure(firstLineWidth, lineWidth);
    }

    /**
     * Stacks the items (or lets the grid view place them), takes the appearance mode from them,
     * and focuses the first focusable item when asked to.
     */
    public void measure(int firstLineWidth, int lineWidth) {
        BaseItem[] items = getItems();
        laidOutChildren = items;
        if (overlay != null) {
            overlay.layout(this, firstLineWidth, lineWidth);
            // With a grid view, the size and focusability both come from it.
            extraWidth = overlay.posX;
            extraHeight = overlay.posY;
            appearanceMode = ((GridContainer) overlay).focusState;
        } else {
            int width = 0;
            int height = 0;
            appearanceMode = 0;
            for (int i = 0; i < items.length; i++) {
                BaseItem item = items[i];
                // Width is the widest item, and heights are summed. Example: items 20 and 30 high
                // sit at y 0 and 20, for a total height of 50.
                int itemWidth = item.getContentWidth(lineWidth, lineWidth);
                if (itemWidth > width) {
                    width = itemWidth;
                }
                item.x = 0;
                item.y = height;
                height += item.getContentHeight(lineWidth, lineWidth);
                // A single focusable item makes the container focusable.
                if (item.appearanceMode != 0) {
                    appearanceMode = 3;
                }
            }
            extraWidth = width;
            extraHeight = height;
        }
        // Runs only while nothing has focus, so a relayout keeps the current focus.
        if (focusFirst && focusedIndex == -1) {
            int index = nextFocusable(-1, true, items);
            if (index != -1) {
                setFocus(index, items[index], 0);
            }
        }
    }

    public void updateLayout(int firstLineWidth, int lineWidth) {
        super.updateLayout(firstLineWidth, lineWidth);
        // A pending index beyond the laid-out items stays pending.
        if (scrollPending && pendingScrollIndex < laidOutChildren.length) {
            scrollPending = false;
            scrollToItem(pendingScrollIndex, laidOutChildren[pendingScrollIndex], 0);
        }
    }

    public void paintBody(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        // scrollOffset is 0 or negative, which moves every item up.
        y += scrollOffset;
        if (overlay != null) {
            overlay.paint(this, x, y, leftBorder, rightBorder, g);
            return;
        }
        BaseItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].paint(x + items[i].x, y + items[i].y, leftBorder, rightBorder, g);
        }
    }

    /**
     * The focused item sees the key first; then the grid view or the UP and DOWN keys move the
     * focus, scrolling where no item can take it.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        // The focused item used the key, so keep it in view, since its content may have moved.
        if (focusedItem != null && focusedItem.handleKey(keyCode, gameAction)) {
            scrollToItem(focusedIndex, focusedItem, 0);
            return true;
        }
        if (overlay != null) {
            // With a grid view, navigation is left to it. If it finds no neighbour, the key falls
            // through to the base class.
            if (((GridContainer) overlay).findNeighbor(keyCode, gameAction) != null) {
                return true;
            }
        } else if (gameAction == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
            return shiftFocus(true);
        } else if (gameAction == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
            return shiftFocus(false);
        }
        return super.handleKey(keyCode, gameAction);
    }

    public boolean dispatchKey(int keyCode, int gameAction) {
        return focusedItem != null && focusedItem.dispatchKey(keyCode, gameAction);
    }

    public boolean handlePointer(int keyCode, int gameAction) {
        return focusedItem != null && focusedItem.handlePointer(keyCode, gameAction);
    }

    private boolean shiftFocus(boolean down) {
        BaseItem[] items = getItems();
        int index = nextFocusable(focusedIndex, down, items);
        if (index == -1) {
            // At the last focusable item, scroll half a page first. Wrap around only when the
            // scroll has reached its end.
            if (scroll(down)) {
                return true;
            }
            // Wrapping is skipped inside a parent container with several items, so the key returns
            // false and the parent can move to a sibling.
            if (defaultWrap && !(parent instanceof Container && ((Container) parent).size() > 1)) {
                index = nextFocusable(down ? -1 : items.length, down, items);
            }
        }
        if (index == -1 || index == focusedIndex) {
            return false;
        }
        setFocus(index, items[index], down ? Canvas.DOWN : Canvas.UP);
        return true;
    }

    private int nextFocusable(int index, boolean down, BaseItem[] items) {
        // Starts one step past index. Pass -1 going down, or the item count going up, to search
        // from an end.
        for (index += down ? 1 : -1; index >= 0 && index < items.length; index += down ? 1 : -1) {
            if (items[index].appearanceMode != 0) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Scrolls half the visible height; returns false when already at that end.
     */
    private boolean scroll(boolean down) {
        if (visibleHeight <= 0) {
            return false;
        }
        // Example: visible 100, content 250, so the lowest offset is -150. From 0, DOWN gives -50,
        // -100, -150, and then returns false.
        int lowest = visibleHeight - contentHeight;
        int offset = scrollOffset + (down ? -visibleHeight / 2 : visibleHeight / 2);
        if (offset < lowest) {
            offset = lowest;
        }
        if (offset > 0) {
            offset = 0;
        }
        if (offset == scrollOffset) {
            return false;
        }
        scrollOffset = offset;
        return true;
    }

    /**
     * Scrolls so that the item, or the area inside it that it asks for, is visible. Before
     * layout the scroll is kept pending.
     */
    public void scrollToItem(int index, BaseItem item, int direction) {
        if (!layoutValid) {
            scrollPending = true;
            pendingScrollIndex = index;
            return;
        }
        if (visibleHeight <= 0) {
            return;
        }
        int top = item.y;
        int height = item.contentHeight;
        // When targetX is not -9999, the item's target area is used instead of its whole box.
        if (item.targetX != -9999) {
            top += item.targetY;
            height = item.targetHeight;
        }
        // The bottom is fixed first, then the top, so an item taller than the view ends with its
        // top visible. Example: visible 100, item at y 150 with height 40, offset becomes -90.
        if (top + height + scrollOffset > visibleHeight) {
            scrollOffset = visibleHeight - top - height;
        }
        if (top + scrollOffset < 0) {
            scrollOffset = -top;
        }
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    public void setVisibleHeight(int height) {
        visibleHeight = height;
    }

    public void onShow() {
        super.onShow();
        BaseItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].onShow();
        }
    }

    public void onHide() {
        super.onHide();
        BaseItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].onHide();
        }
    }

    public boolean animate() {
        boolean changed = super.animate();
        BaseItem[] items = getItems();
        for (int i = 0; i < items.length; i++) {
            // Every child is asked each frame. Any single change makes the result true.
            changed |= items[i].refreshDecorations();
        }
        return changed;
    }
}
