/*
 * Shows one entry of a choice group between two arrow triangles and moves the selection one step
 * per arrow key. layout reads the group's selected index, falling back to 0, and measures that
 * entry with room for both arrows and their padding. It stores the entry and index in currentItem
 * and selectedIndex, which drawArrows then paints. moveSelection changes those two fields and the
 * group's selection together. layout, saveBuffer and restoreBuffer move the group's command
 * listener into savedItem and put it back.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Draws the selected entry of a ChoiceGroup between a left and a right arrow, and steps the
 * selection with the arrow keys instead of showing the whole list.
 */
public class ArrowSelector extends ItemView {

    /**
     * Width in pixels of each arrow triangle; together with padding it reserves the space at both
     * sides of the shown entry.
     */
    private int arrowSize = 10;

    private int viewX;

    /**
     * Arrow x offsets relative to the x given to drawArrows, set in layout: the left arrow at 0
     * and the right arrow at availWidth minus arrowSize.
     */
    private int leftScroll, arrowMargin, rightScroll, viewWidth;

    /**
     * Index of the shown entry; it decides which arrows appear and is stepped by moveSelection.
     */
    private int selectedIndex;

    /**
     * Command listener taken off the group; null while none is held.
     */
    private CommandHandler savedItem;

    /**
     * Entry painted between the arrows; null until layout finds an in-range selection or
     * moveSelection fills it.
     */
    private ChoiceElement currentItem;

    private int arrowColor;

    public ArrowSelector() {
        reversed = false;
    }

    public void layout(BaseItem item, int availHeight, int availWidth) {
        Container group = (Container) item;
        // The listener is taken only when detachHandler is set and none is held yet, so a second
        // layout cannot overwrite the first saved listener with null.
        if (detachHandler && savedItem == null) {
            CommandHandler imp = group.commandListener;
            if (imp != null) {
                savedItem = imp;
                group.commandListener = null;
            }
        }
        int selectedIndex = ((ChoiceGroup) group).getSelectedIndex();
        // A result of -1 means nothing is selected, so entry 0 is shown instead.
        if (selectedIndex == -1) {
            selectedIndex = 0;
        }
        group.focusedIndex = selectedIndex;

        int minHeight = 0;
        int hght = 0;

        // room for an arrow and the padding on both sides
        int arrowsLen = (padding + arrowSize) << 1;
        leftScroll = 0;
        arrowMargin = arrowSize;
        rightScroll = availWidth - arrowSize;
        viewWidth = availWidth;

        // For example, with availWidth 176, padding 2 and arrowSize 10: arrowsLen is 24,
        // rightScroll is 166 and the entry is measured within 152.
        availWidth -= arrowsLen;

        int wdth = arrowsLen;

        // The index can reach size() only when the group is empty (0 == 0); then no entry is
        // stored and the width is either all remaining space or just the padding.
        if (selectedIndex < group.size()) {
            ChoiceElement itm = (ChoiceElement) group.getItem(selectedIndex);
            itm.highlighted = false;
            hght = itm.getContentHeight(availWidth, availWidth);
            wdth += itm.getContentWidth(availWidth, availWidth);
            anchor = 3;
            currentItem = itm;
            this.selectedIndex = selectedIndex;
        } else {
            anchor = 0;
            if (fillsWidth()) {
                wdth += availWidth;
            } else {
                wdth += padding;
            }
        }

        // The height never drops below minHeight, which is 0 here.
        if (hght > minHeight) {
            contentHeight = hght;
        } else {
            contentHeight = minHeight;
        }
        contentWidth = wdth;
    }

    public void attach(Style host) {
        super.attach(host);
    }

    public void drawArrows(BaseItem container, int x, int y, int w, int h, Graphics g) {
        viewX = x;

        // The entry starts to the right of the left arrow and its padding.
        int itemX = x + (arrowSize + padding);
        w += arrowSize + padding;
        h -= arrowSize + padding;

        if (currentItem != null) {
            currentItem.paint(itemX, y, w, h, g);
        }
        g.setColor(arrowColor);

        // The left arrow is drawn only when an earlier entry exists; its tip is at scrollOffset,
        // mid-height, and its base is arrowSize further right.
        if (selectedIndex > 0) {
            int scrollOffset = x + leftScroll;
            // The left arrow's x is compared against the right border h and pulled back by two
            // arrow widths when it reaches it.
            if (scrollOffset >= h) {
                scrollOffset = h - (arrowSize << 1);
            }
            g.fillTriangle(scrollOffset, y + (contentHeight / 2),
                    scrollOffset + arrowSize, y, scrollOffset + arrowSize, y + contentHeight);
        }

        // The right arrow is drawn only when a later entry exists. Its x is clamped to h, and its
        // tip points right, arrowSize past rightEdge.
        if (selectedIndex < itemGroup.size() - 1) {
            int rightEdge = x + rightScroll;
            if (rightEdge >= h) {
                rightEdge = h;
            }

            int scrollOffset = rightEdge;
            g.fillTriangle(scrollOffset + arrowSize, y + (contentHeight / 2),
                    scrollOffset, y, scrollOffset, y + contentHeight);
        }
    }

    /**
     * Returns the newly shown entry, or null when the key is neither 2 nor 5 or the selection is
     * already at that end.
     */
    public BaseItem moveSelection(int y, int keyCode) {
        ChoiceGroup group = (ChoiceGroup) itemGroup;
        BaseItem[] items = itemGroup.getItems();
        // This lazily fills the fields when layout stored no entry; a selected index of -1 here
        // would throw ArrayIndexOutOfBoundsException.
        if (currentItem == null) {
            selectedIndex = group.getSelectedIndex();
            currentItem = (ChoiceElement) items[selectedIndex];
        }

        ChoiceElement priorItem = currentItem;
        // Key 2 steps back. The new entry copies state from the old one, and the group is told of
        // the new index before listeners are notified. At index 0, key 2 falls through and returns
        // null.
        if (keyCode == 2 && selectedIndex > 0) {
            currentItem.setSelected(false);
            currentItem = (ChoiceElement) items[--selectedIndex];
            currentItem.copyStateFrom(priorItem);
            group.setItemSelected(selectedIndex, true);
            group.notifyStateChanged();
        } else {
            if (keyCode != 5 || selectedIndex >= items.length - 1) {
                return null;
            }

            currentItem.setSelected(false);
            currentItem = (ChoiceElement) items[++selectedIndex];
            currentItem.copyStateFrom(priorItem);
            group.setItemSelected(selectedIndex, true);
            group.notifyStateChanged();
        }

        return currentItem;
    }

    public void restoreBuffer(Style host) {
        // The held listener goes back on the group before the superclass restores its own state.
        if (savedItem != null) {
            itemGroup.commandListener = savedItem;
            savedItem = null;
        }
        super.restoreBuffer(host);
    }

    public void saveBuffer(Style host, int exchangeData) {
        // Unlike layout, this takes the listener regardless of detachHandler.
        CommandHandler imp = itemGroup.commandListener;
        if (imp != null) {
            savedItem = imp;
            itemGroup.commandListener = null;
        }
        super.saveBuffer(host, exchangeData);
    }

    /**
     * Only choice groups can use this view.
     */
    public boolean accepts(BaseItem item, Style host) {
        return item instanceof ChoiceGroup;
    }
}
