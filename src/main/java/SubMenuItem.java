/*
 * A menu entry that shows its command's label and, when hasSubMenu is set, an arrow and a nested
 * container that opens on FIRE or RIGHT. Layout reserves room for the arrow, and painting places
 * the open container beside the item, moving it left or up to keep it inside the clip area. While
 * the container is open this item consumes every key: the container handles it first, digits 1 to
 * 9 pick an entry, and LEFT or any other key closes it. Style keys 147, 148 and 149 set the
 * arrow's color, width and height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

public class SubMenuItem extends IconLabel {


    private int arrowSize = 5;
    private int arrowY;
    private int arrowHeight = 5;
    /**
     * -1 means no color was styled, and painting then keeps the current graphics color.
     */
    private int arrowColor = -1;

    private boolean subMenuOpen;
    private Container subMenu;
    public boolean hasSubMenu;

    public final Command command;

    public SubMenuItem(final Command command, final BaseItem owner, final Style styles) {
        super(null, command.getLabel(), null, styles);
        this.appearanceMode = 3;
        this.command = command;
        this.parent = owner;
    }


    /**
     * The label is laid out in space reduced by the arrow width plus spacing, and that amount is
     * added back to extraWidth. With 100 available, arrowSize 5 and spacing 2, the label gets 93
     * and extraWidth grows by 7.
     */
    public void layoutBody(final int availableWidth, final int availableHeight) {
        int w = availableWidth;
        int h = availableHeight;
        if (hasSubMenu) {
            w -= arrowSize + innerSpacing;
            h -= arrowSize + innerSpacing;
        }
        super.layoutBody(w, h);
        if (hasSubMenu) {
            extraWidth += arrowSize + innerSpacing;
            // A taller arrow raises the content height and keeps the last arrowY; otherwise the
            // arrow is centered, so extraHeight 20 and arrowHeight 10 give arrowY 5.
            if (arrowHeight > extraHeight) {
                extraHeight = arrowHeight;
            } else {
                arrowY = (extraHeight - arrowHeight) / 2;
            }
        }
    }

    public void paintBody(final int x, int y, final int x_min, final int x_max, final Graphics g) {
        super.paintBody(x, y, x_min, x_max, g);
        if (hasSubMenu) {
            if (arrowColor != -1) g.setColor(arrowColor);
            final int ax = x_max - arrowSize;
            final int ay = y + arrowY;
            // The triangle's flat side is at ax and its tip at x_max, halfway down the arrow.
            g.fillTriangle(ax, ay, x_max, ay + arrowHeight / 2, ax, ay + arrowHeight);
            if (subMenuOpen) {
                final int by = y;
                final int cx = g.getClipX();
                final int cw = g.getClipWidth();
                final int cy = g.getClipY() - 1;
                final int ch = g.getClipHeight();
                // The container's width is capped at two thirds of the clip width.
                int maxw = cw * 2 / 3;
                final int w = subMenu.getContentWidth(maxw, maxw);
                final int h = subMenu.contentHeight;

                final int menuY = y;
                int menuX = x_max + innerSpacing;
                // Placed right of the item if it fits, else flush with the clip's right edge if
                // that starts more than 10 pixels past x_min, else left of the item but not past
                // the clip's left edge. With a clip from 0 to 240, x_max 200, spacing 2 and w 100,
                // 302 is too far, so menuX becomes 139 when x_min is below 130.
                if (menuX + w < cx + cw) {
                    // fits to the right of the item
                } else if (cx + cw - w > x_min + 10) {
                    menuX = cx + cw - (w + 1);
                } else {
                    menuX = Math.max(x_min - w, cx);
                }

                // A container reaching below the clip is moved up by the overflow, but never above
                // the clip's top edge.
                if (menuY + h > cy + ch) {
                    y -= menuY + h - (cy + ch);
                    if (y < cy) {
                        y = cy;
                    }
                }

                // The position is stored relative to x_min and to the item's top.
                subMenu.x = menuX - x_min;
                subMenu.y = y - by;
                subMenu.setVisibleHeight(ch);
                subMenu.paint(menuX, y, menuX, menuX + w, g);
            }
        }
    }

    public boolean handleKey(final int key, final int action) {
        if (subMenuOpen) {
            // LEFT closes the container unless it came from key 4.
            if (action == Canvas.LEFT && key != Canvas.KEY_NUM4) {
                setSubMenuOpen(false); // Escape the sub-menu
            } else if (!subMenu.handleKey(key, action)) {
                // Keys 1-9 pick a sub-item by position: KEY_NUM1 is index 0. Only items with
                // nonzero appearanceMode are fired.
                if (key >= Canvas.KEY_NUM1 && key <= Canvas.KEY_NUM9) {
                    int index = key - Canvas.KEY_NUM1;
                    if (index < subMenu.size()) {
                        SubMenuItem item = (SubMenuItem) subMenu.getItem(index);
                        if (item.appearanceMode != 0) return item.handleKey(0, Canvas.FIRE);
                    }
                }
                setSubMenuOpen(false);
            }
            // Returns true for every key while open, so the owner never sees them.
            return true;
        }
        if (hasSubMenu && subMenu != null && appearanceMode != 0) {
            // FIRE or RIGHT opens the menu, except when they come from keys 5 or 6. Without a
            // sub-menu the item fires its command like any other.
            if ((action == Canvas.FIRE && key != Canvas.KEY_NUM5) || (action == Canvas.RIGHT && key != Canvas.KEY_NUM6)) {
                setSubMenuOpen(true);
                return true;
            }
        } else if (action == Canvas.FIRE && key != Canvas.KEY_NUM5) {
            if (appearanceMode != 0) {
                // Without a container, FIRE hands the command to the owning screen.
                getOwnerScreen().toss(command);
                return true;
            }
        }
        return false;
    }

    /**
     * Opening gives the container focus with this item's effective style, so subMenu must be set
     * first; closing returns it to its top and first entry so the next opening starts there.
     */
    public void setSubMenuOpen(final boolean subMenuOpen) {
        this.subMenuOpen = subMenuOpen;
        if (subMenuOpen) {
            subMenu.onFocusGained(getEffectiveStyle(), 0);
        } else if (subMenu != null) {
            subMenu.setScrollOffset(0);
            subMenu.setFocusedIndex(0);
        }
    }

    public void applyStyle(final Style styles) {
        super.applyStyle(styles);

        final Integer color = styles.getInteger(147);
        if (color != null) {
            arrowColor = color.intValue();
        }
        // The arrow defaults to a square the height of the font, and style keys 148 and 149 then
        // override width and height.
        arrowSize = font.getHeight();
        arrowHeight = arrowSize;

        Integer value = styles.getInteger(148);
        if (value != null) {
            arrowSize = value.intValue();
        }
        value = styles.getInteger(149);
        if (value != null) {
            arrowHeight = value.intValue();
        }
    }

    public boolean refreshDecorations() {
        boolean more = super.refreshDecorations();
        // The container's decorations are refreshed only while it is open and this item holds its
        // commands.
        if (subMenuOpen && commandsRegistered) {
            more |= subMenu.refreshDecorations();
        }
        return more;
    }

    public void onHide() {
        // Hiding the item also hides the container and closes it if open.
        if (hasSubMenu && subMenu != null) {
            subMenu.onHide();
            if (subMenuOpen) {
                setSubMenuOpen(false);
            }
        }
        super.onHide();
    }

}
