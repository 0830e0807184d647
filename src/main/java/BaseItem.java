import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

// Base of all UI items: style, layout, painting, focus, keys and item commands (the Item role).
public class BaseItem {
    /**
     * Null means the owner is found through the parent chain; see getOwnerScreen.
     */
    public CanvasScreen ownerScreen;
    public BaseItem parent;
    /** Position relative to the parent's content area. */
    public int x;
    public int y;
    /** Outer size, including margins, border and padding. */
    public int contentWidth;
    public int contentHeight;
    /** Inner size, set by layoutBody. */
    public int extraWidth;
    public int extraHeight;
    /** An area inside the item that should be scrolled into view; targetX -9999 means none. */
    public int targetX = -9999;
    public int targetY;
    public int targetWidth;
    public int targetHeight;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public int paddingLeft;
    public int paddingRight;
    public int paddingTop;
    public int paddingBottom;
    public int borderWidth;
    /** Horizontal padding between parts of the item. */
    public int innerSpacing;
    public int minWidth;
    public int minHeight;
    /** Preferred height. */
    public int preferredHeight;
    /**
     * Item.LAYOUT_* flags. applyStyle ORs in the style's flags.
     */
    public int layout;
    /** Layout expand: the item takes the whole line. */
    public boolean reversed;
    public boolean centered;
    /**
     * Centering wins: rightAligned is false whenever centered is set.
     */
    public boolean rightAligned;
    /** Appearance mode: 0 plain, 2 button, 3 interactive. Anything but 0 can take the focus. */
    public int appearanceMode;
    /** True once the item is laid out. */
    public boolean layoutValid;
    /** True while the item has the focus and its commands are on the screen. */
    public boolean commandsRegistered;
    public boolean shown;
    /** The style given at construction, applied on first layout when no other style was set. */
    public Style properties;
    public Style currentStyle;
    public Style focusStyle;
    public Painter background;
    public RenderHook border;
    public LayoutItem overlay;
    public ObjectList commandSet;
    public CommandHandler commandListener;
    public Command defaultCommand;

    public BaseItem() {
        this(null, 0, 0, null);
    }

    public BaseItem(String label, int layout, int appearanceMode, Style style) {
        this.layout = layout;
        this.appearanceMode = appearanceMode;
        this.properties = style;
    }

    /**
     * The style is applied lazily: the construction style, else StyleSheet.DEFAULT_STYLE.
     */
    void ensureStyle() {
        if (currentStyle == null) {
            setStyle(properties != null ? properties : StyleSheet.DEFAULT_STYLE);
        }
    }

    public int getContentWidth(int firstLineWidth, int lineWidth) {
        // The item is also laid out again when its width exceeds the line. An item narrower than
        // the line keeps its layout.
        if (!layoutValid || contentWidth > lineWidth) {
            updateLayout(firstLineWidth, lineWidth);
        }
        return contentWidth;
    }

    public int getContentHeight(int firstLineWidth, int lineWidth) {
        if (!layoutValid || contentWidth > lineWidth) {
            updateLayout(firstLineWidth, lineWidth);
        }
        return contentHeight;
    }

    /**
     * Lays the item out: layoutBody sets the inner size, and the outer size adds margins, border
     * and padding. An expanding item takes the whole line.
     */
    public void updateLayout(int firstLineWidth, int lineWidth) {
        ensureStyle();
        // Example: margins 2+2, padding 3+3 and border 1 give insetX = 12. With lineWidth 100,
        // layoutBody gets 88.
        int insetX = marginLeft + marginRight + paddingLeft + paddingRight + 2 * borderWidth;
        int insetY = marginTop + marginBottom + paddingTop + paddingBottom + 2 * borderWidth;
        layoutBody(firstLineWidth - insetX, lineWidth - insetX);
        // An expanding item takes lineWidth and ignores the width layoutBody computed.
        contentWidth = reversed ? lineWidth : extraWidth + insetX;
        contentHeight = extraHeight + insetY;
        layoutValid = true;
    }

    public void layoutBody(int firstLineWidth, int lineWidth) {
    }

    /**
     * A non-expanding item is aligned between the borders by its layout; the background and
     * border fill the item. The content starts inside margins, border and padding, and gets the
     * given borders moved in by the same amounts.
     */
    public void paint(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        if (!layoutValid) {
            // With no layout yet, the first line runs from x to the right border.
            updateLayout(rightBorder - x, rightBorder - leftBorder);
        }
        if (!reversed) {
            if (centered) {
                // Example: borders 0 and 240 with width 100 give x = 70. An item wider than the
                // line gets a negative offset.
                x = leftBorder + (rightBorder - leftBorder - contentWidth) / 2;
            } else if (rightAligned) {
                x = rightBorder - contentWidth;
            }
        }
        int boxX = x + marginLeft;
        int boxY = y + marginTop;
        // The box excludes the margins but keeps border and padding, so background and border
        // cover both.
        int boxWidth = contentWidth - marginLeft - marginRight;
        int boxHeight = contentHeight - marginTop - marginBottom;
        if (background != null) {
            background.paint(boxX, boxY, boxWidth, boxHeight, g);
        }
        if (border != null) {
            border.render(boxX, boxY, boxWidth, boxHeight, g);
        }
        int insetLeft = marginLeft + borderWidth + paddingLeft;
        paintContent(x + insetLeft, boxY + borderWidth + paddingTop, leftBorder + insetLeft, rightBorder - marginRight - borderWidth - paddingRight, g);
    }

    public void paintContent(int x, int y, int leftBorder, int rightBorder, Graphics g) {
        paintBody(x, y, leftBorder, rightBorder, g);
    }

    public void paintBody(int x, int y, int leftBorder, int rightBorder, Graphics g) {
    }

    public void setStyle(Style style) {
        initItem(style, false);
    }

    /**
     * With ignoreBackground the owner paints background and border itself.
     */
    public void initItem(Style style, boolean ignoreBackground) {
        applyStyle(style);
        if (ignoreBackground) {
            background = null;
            border = null;
            borderWidth = 0;
        }
        // Only this item is invalidated. Use relayout when the parents must also be measured
        // again.
        layoutValid = false;
    }

    /**
     * Takes the style's margins, paddings, inner spacing, background and border; its flags add to
     * the layout.
     */
    public void applyStyle(Style style) {
        currentStyle = style;
        marginLeft = style.marginLeft;
        marginRight = style.marginRight;
        marginTop = style.marginTop;
        marginBottom = style.marginBottom;
        paddingLeft = style.paddingLeft;
        paddingRight = style.paddingRight;
        paddingTop = style.paddingTop;
        paddingBottom = style.paddingBottom;
        innerSpacing = style.innerSpacing;
        background = style.backgroundPainter;
        border = style.border;
        // No border means no border width, even if the style sets padding.
        borderWidth = border == null ? 0 : border.strokeWidth;
        // Style flags can only add layout bits, never clear those given at construction.
        int flags = layout | style.flags;
        centered = (flags & Item.LAYOUT_CENTER) == Item.LAYOUT_CENTER;
        rightAligned = !centered && (flags & Item.LAYOUT_RIGHT) == Item.LAYOUT_RIGHT;
        reversed = (flags & Item.LAYOUT_EXPAND) == Item.LAYOUT_EXPAND;
    }

    public Style getEffectiveStyle() {
        return currentStyle;
    }

    /**
     * Focus: the item takes the given style (or its own focus style), and its commands go onto
     * the screen. Returns the style to give back on onFocusLost.
     */
    public Style onFocusGained(Style style, int direction) {
        ensureStyle();
        // The caller keeps this and passes it back to onFocusLost to restore the unfocused look.
        Style previous = currentStyle;
        if (focusStyle != null) {
            // The item's own focus style overrides the style offered by the container.
            style = focusStyle;
        }
        setStyle(style);
        registerCommands();
        return previous;
    }

    /**
     * Puts the item's commands on the screen. An item without commands leaves the screen's
     * current item alone, so the commands of a focused container stay registered while the focus
     * moves between its items.
     */
    void registerCommands() {
        // This is set even when there are no commands, so a later addCommand still reaches the
        // screen.
        commandsRegistered = true;
        CanvasScreen screen = getOwnerScreen();
        if (screen != null && commandSet != null) {
            screen.setCurrentItem(this);
        }
    }

    public void onFocusLost(Style style) {
        // Cleared first, so commands added during setStyle are not pushed to the screen.
        commandsRegistered = false;
        setStyle(style);
        CanvasScreen screen = getOwnerScreen();
        if (screen != null && commandSet != null) {
            screen.releaseCurrentItem(this);
        }
    }

    public void onShow() {
        shown = true;
    }

    public void onHide() {
        shown = false;
    }

    /**
     * Animation tick; returns true when the item needs a repaint.
     */
    public boolean refreshDecorations() {
        return animate();
    }

    public boolean animate() {
        return background != null && background.animate();
    }

    /**
     * Key press. FIRE runs the default command through the item's command handler.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        // Only FIRE is consumed, and only with both a default command and a handler. Other keys
        // return false so the container can use them.
        if (gameAction == Canvas.FIRE && defaultCommand != null && commandListener != null) {
            commandListener.onCommand(defaultCommand, this);
            return true;
        }
        return false;
    }

    /** Key repeat. */
    public boolean dispatchKey(int keyCode, int gameAction) {
        return false;
    }

    /** Key release. */
    public boolean handlePointer(int keyCode, int gameAction) {
        return false;
    }

    public void addCommand(Command command) {
        if (commandSet == null) {
            commandSet = new ObjectList();
        }
        // Duplicates are ignored. The screen is updated only while the item holds the focus.
        if (!commandSet.contains(command)) {
            commandSet.add(command);
            CanvasScreen screen = getOwnerScreen();
            if (commandsRegistered && screen != null) {
                screen.setCurrentItem(this);
            }
        }
    }

    public void removeCommand(Command command) {
        if (commandSet != null && commandSet.remove(command)) {
            CanvasScreen screen = getOwnerScreen();
            if (commandsRegistered && screen != null) {
                // Removal reaches the screen only while the item's commands are registered.
                screen.removeCommand(command);
            }
        }
    }

    public void setDefaultCommand(Command command) {
        // The default command also joins the item's commands, so it appears in the menu while the
        // item is focused.
        defaultCommand = command;
        addCommand(command);
    }

    public void setCommandHandler(CommandHandler handler) {
        commandListener = handler;
    }

    /**
     * Queues the item for the screen's ResultListener, which hears about it on the next
     * animation tick.
     */
    public void notifyStateChanged() {
        CanvasScreen screen = getOwnerScreen();
        if (screen != null) {
            screen.enqueueUpdate(this);
        }
    }

    public void repaint() {
        CanvasScreen screen = getOwnerScreen();
        if (screen != null) {
            screen.repaint();
        }
    }

    /**
     * Marks the item and all its parents for a new layout, then repaints.
     */
    public void relayout() {
        // Every ancestor is invalidated, but only the root asks for a repaint.
        layoutValid = false;
        if (parent != null) {
            parent.relayout();
        } else {
            repaint();
        }
    }

    public CanvasScreen getOwnerScreen() {
        if (ownerScreen == null && parent != null) {
            // Climbs to the nearest item with an owner. With none, the result is null.
            return parent.getOwnerScreen();
        }
        return ownerScreen;
    }

    public int getAbsoluteX() {
        if (parent == null) {
            return x;
        }
        // Example: a parent at absolute x 10 with margin 2, border 1 and padding 3, and child x 5,
        // gives 21.
        return parent.getAbsoluteX() + parent.marginLeft + parent.borderWidth + parent.paddingLeft + x;
    }

    public int getAbsoluteY() {
        if (parent == null) {
            return y;
        }
        // Only y includes the container's scrollOffset. Horizontal scrolling is not applied.
        int scroll = parent instanceof Container ? ((Container) parent).scrollOffset : 0;
        return parent.getAbsoluteY() + parent.marginTop + parent.borderWidth + parent.paddingTop + scroll + y;
    }
}
