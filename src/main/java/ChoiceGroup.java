/*
 * Runs a choice list in one of four modes picked by the Choice type: exclusive single choice,
 * multiple choice, a popup drop-down, or an implicit list that fires a command when an item is
 * picked. Items are ChoiceElement children of the Container base. Selection is kept both in each
 * element's selected flag and, for single choice, in selectedIndex. A popup has a separate
 * IconLabel that shows the current choice while collapsed; expand and collapse switch between
 * painting that label and painting the full list, and they save and restore the parent's scroll
 * offset. Key presses and commands both route selection through setItemSelected, then notify a
 * form or toss the implicit command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Acts as its own CommandHandler, because initItem sets commandListener to this. Commands it does
 * not recognise go on to itemListener.
 */
public class ChoiceGroup extends Container implements CommandHandler {
    /**
     * Shared by every instance. initItem replaces it when the looked-up label differs from the
     * command's label.
     */
    public static Command selectCommand = new Command(Localizer.lookup(3), Command.ITEM, 9);
    public static Command deselectCommand = new Command(Localizer.lookup(1), Command.ITEM, 9);
    /**
     * Index of the single chosen element, or -1 when none is chosen. Multiple-choice groups leave
     * it alone and rely on each element's own flag.
     */
    private int selectedIndex = -1;
    private boolean multiSelect;
    public int choiceType;
    /**
     * Set only for IMPLICIT groups built with implicitAllowed; getSelectedIndex then reports the
     * focused index.
     */
    private boolean implicitMode;
    /**
     * Command tossed when an implicit choice is made; when it is null, ListScreen.listCommand is
     * tossed instead.
     */
    private Command implicitCommand;
    /**
     * Static cache, so it is drawn once and then shared by every group.
     */
    private static Image indicatorImage;
    private boolean dropDown;
    private int foregroundColor = 0;
    private int backgroundColor = 0xFFFFFF;
    /**
     * Painted in place of the list while a drop-down is collapsed, with the chosen item's text and
     * the indicator image. It is null unless choiceType is POPUP.
     */
    private IconLabel dropDownList;
    // true while a drop-down shows only its current choice
    private boolean collapsed;
    /**
     * Parent scroll offset captured by expand and restored by collapse.
     */
    private int savedScroll;
    /**
     * Content size that measure records while the drop-down is open; updateLayout shifts the
     * position by the anchor minus the current content size.
     */
    private int anchorX;
    private int anchorY;
    /**
     * Receives the commands that onCommand does not handle itself.
     */
    private CommandHandler itemListener;
    /**
     * Keeps initItem from adding the drop-down's default command more than once.
     */
    private boolean defaultCommandAdded;

    /**
     * Builds an empty group with no icons or style. Because implicitAllowed is false, an IMPLICIT
     * type throws here.
     */
    public ChoiceGroup(String label, int choiceType) {
        this(label, choiceType, new String[0], null, null, false);
    }

    /**
     * Wraps the labels and icons into ChoiceElements through createItems. icons may be null;
     * otherwise it must match labels in length.
     */
    public ChoiceGroup(String label, int choiceType, String[] items, Image[] icons, Style style, boolean implicitAllowed) {
        this(label, choiceType, createItems(items, icons, choiceType, style), style, implicitAllowed);
    }

    public ChoiceGroup(String label, int choiceType, ChoiceElement[] items, Style style, boolean implicitAllowed) {
        super(label, false, style, -1);

        // Validates the type and sets the mode flags. Any other value, or IMPLICIT without
        // implicitAllowed, throws IllegalArgumentException before any item is added.
        if (choiceType == Choice.EXCLUSIVE) {
            // exclusive groups need no extra setup
        } else if (choiceType == Choice.MULTIPLE) {
            multiSelect = true;
        } else if (choiceType == Choice.POPUP) {
            // A drop-down starts collapsed, showing only its label, whose parent is this group.
            dropDown = true;
            collapsed = true;
            dropDownList = new IconLabel(null, null, style);
            dropDownList.setAlignment(8);
            dropDownList.setAppearanceMode(2);
            dropDownList.parent = this;
        } else if (choiceType == Choice.IMPLICIT && implicitAllowed) {
            implicitMode = true;
            scrollPending = true;
        } else {
            throw new IllegalArgumentException();
        }

        // Assigned before items are added, because addItemWithStyle reads choiceType to track the
        // selected element.
        this.choiceType = choiceType;

        // A null items array simply leaves the group empty.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                addItem(items[i]);
            }
        }
    }

    /**
     * Builds one ChoiceElement per label, with the icon at the same index. A non-null icons array
     * of another length throws IllegalArgumentException. Example: three labels and null icons give
     * three elements with null icons.
     */
    public static ChoiceElement[] createItems(String[] labels, Image[] icons, int choiceType, Style style) {
        if (icons != null && icons.length != labels.length) {
            throw new IllegalArgumentException();
        }

        ChoiceElement[] items = new ChoiceElement[labels.length];
        for (int i = 0; i < labels.length; i++) {
            Image icon = null;
            if (icons != null) {
                icon = icons[i];
            }
            items[i] = new ChoiceElement(labels[i], icon, choiceType, style);
        }
        return items;
    }

    /**
     * Lazily draws a 9 by 12 image: a background fill, a line along the top row, and a small shape
     * made of stacked lines below it. Because the image is cached statically, the colours of the
     * first call apply to every group.
     */
    public Image getIndicatorImage() {
        if (indicatorImage == null) {
            indicatorImage = Image.createImage(9, 12);
            Graphics graphics = indicatorImage.getGraphics();
            graphics.setColor(backgroundColor);
            graphics.fillRect(0, 0, 10, 13);
            graphics.setColor(foregroundColor);
            graphics.drawLine(0, 0, 9, 0);
            graphics.drawLine(3, 3, 3, 9);
            graphics.drawLine(4, 3, 4, 10);
            graphics.drawLine(5, 3, 5, 9);
            graphics.drawLine(2, 8, 6, 8);
            graphics.drawLine(1, 7, 7, 7);
        }
        return indicatorImage;
    }

    public ChoiceElement getItem(int index) {
        return (ChoiceElement) children.get(index);
    }

    public int addItem(ChoiceElement item) {
        return addItemWithStyle(item, null);
    }

    /**
     * Appends the element and returns its index, which is the child count minus one. Example: in
     * an exclusive group with two elements where element 1 is selected, adding a selected element
     * deselects element 1 and sets selectedIndex to 2.
     */
    public int addItemWithStyle(ChoiceElement item, Style style) {
        add(item);
        if (style != null) {
            item.setStyle(style);
        }

        int index = children.size() - 1;
        if (choiceType == Choice.EXCLUSIVE && item.selected) {
            if (selectedIndex != -1) {
                getItem(selectedIndex).setSelected(false);
            }
            selectedIndex = index;
        }

        // While a collapsed drop-down has no selection, the added element's text is shown and
        // selectedIndex becomes 0.
        if (dropDown && collapsed && selectedIndex == -1) {
            dropDownList.setText(item.text);
            selectedIndex = 0;
        }

        return index;
    }

    /**
     * Reads the element's own flag, so it answers in every mode, including multiple.
     */
    public boolean isItemSelected(int index) {
        return ((ChoiceElement) children.get(index)).selected;
    }

    /**
     * Returns -1 for multiple choice or for an empty group. An implicit list reports its focused
     * index rather than a stored selection; the other modes return selectedIndex.
     */
    public int getSelectedIndex() {
        if (multiSelect || children.size() == 0) {
            return -1;
        }

        if (implicitMode) {
            return focusedIndex;
        }

        return selectedIndex;
    }

    /**
     * In multiple mode only that element's flag changes. In single modes the new choice moves the
     * selection, scrolls to it when the group is shown, and updates a drop-down's label. In every
     * mode a valid layout is then rebuilt.
     */
    public void setItemSelected(int index, boolean selected) {
        if (multiSelect) {
            ((ChoiceElement) children.get(index)).setSelected(selected);
        } else {
            // A false request does nothing in single modes, so this call cannot clear a single
            // choice.
            if (!selected) {
                return;
            }

            // Clears the old element first, so that the new index is the only one holding the
            // flag.
            if (selectedIndex != -1) {
                ((ChoiceElement) children.get(selectedIndex)).setSelected(false);
            }

            ChoiceElement item = (ChoiceElement) children.get(index);
            item.setSelected(true);
            selectedIndex = index;
            // Scrolls at once when the layout is valid; otherwise it records the index so the
            // scroll happens after the next layout.
            if (shown) {
                if (layoutValid) {
                    scrollToItem(index, item, 0);
                } else {
                    scrollPending = true;
                    pendingScrollIndex = index;
                }
            }
            if (dropDown) {
                dropDownList.setText(item.getText());
            }
        }

        // Rebuilds only an already valid layout, since an invalid one will be laid out anyway.
        if (layoutValid) {
            layoutValid = false;
            relayout();
        }
    }

    /**
     * Closes an open drop-down when hidden, so it comes back collapsed and the parent's scroll is
     * restored.
     */
    public void onHide() {
        if (dropDown && !collapsed) {
            collapse();
        }
    }

    /**
     * With an overlay the base paints as usual. Otherwise a collapsed drop-down paints only its
     * label in the content area, and an open one paints the full list.
     */
    public void paintContent(int x, int y, int width, int height, Graphics graphics) {
        if (overlay != null) {
            super.paintContent(x, y, width, height, graphics);
            return;
        }

        if (dropDown && collapsed) {
            dropDownList.paintContent(x, y, width, height, graphics);
        } else {
            super.paintContent(x, y, width, height, graphics);
        }
    }

    /**
     * Example: if measure recorded the open list at 120 high and then set contentHeight to a
     * 20-high label, y moves by 100. Nothing shifts when an overlay is present.
     */
    public void updateLayout(int x, int y) {
        super.updateLayout(x, y);

        if (overlay != null) {
            return;
        }

        if (dropDown && !collapsed) {
            this.x += anchorX - contentWidth;
            this.y += anchorY - contentHeight;
        }
    }

    public void measure(int width, int height) {
        super.measure(width, height);

        if (overlay != null) {
            return;
        }

        if (dropDown) {
            if (dropDownList.image == null) {
                dropDownList.setImage(getIndicatorImage());
            }

            if (collapsed) {
                // Falls back to the first element's text when no label text has been set yet.
                if (dropDownList.getText() == null && children.size() > 0) {
                    ChoiceElement item = (ChoiceElement) children.get(0);
                    dropDownList.setText(item.getText());
                }

                if (!dropDownList.layoutValid) {
                    // Sum of the left and right margin, border and padding, added to both the
                    // width and the height given to the label. Example: margins 2, borders 1 and
                    // paddings 3 give an inset of 12.
                    int inset = marginLeft + borderWidth + paddingLeft + paddingRight + borderWidth + marginRight;
                    dropDownList.updateLayout(width + inset, height + inset);
                }
            } else {
                // Records the open list's size for updateLayout before contentHeight is replaced
                // below.
                anchorX = contentWidth;
                anchorY = contentHeight;
            }

            // In both states a drop-down takes its height from the label.
            contentHeight = dropDownList.contentHeight;
        }
    }

    public String getTypeName() {
        return "choicegroup";
    }

    /**
     * Restores the parent scroll saved by expand and sets targetX to -9999. It then invalidates
     * the layout so that measure and paint switch back to the label.
     */
    private void collapse() {
        collapsed = true;
        if (parent instanceof Container) {
            ((Container) parent).setScrollOffset(savedScroll);
            targetX = -9999;
        }
        layoutValid = false;
    }

    /**
     * Saves the parent scroll, opens the list and focuses the selected element. The target
     * rectangle takes that element's bounds if its layout is valid; otherwise it is the origin
     * with the group's content width and content height plus 20. selectedIndex must index
     * laidOutChildren.
     */
    private void expand() {
        if (parent instanceof Container) {
            savedScroll = ((Container) parent).getScrollOffset();
        }

        collapsed = false;
        setFocusedIndex(selectedIndex);
        BaseItem selected = laidOutChildren[selectedIndex];

        if (selected.layoutValid) {
            targetY = selected.y;
            targetHeight = selected.contentHeight;
            targetX = selected.x;
            targetWidth = selected.contentWidth;
        } else {
            targetX = 0;
            targetY = 0;
            targetHeight = contentHeight + 20;
            targetWidth = contentWidth;
        }
    }

    /**
     * An empty group leaves everything to the base. A collapsed drop-down skips the base, so only
     * FIRE and the keys below act while just the label shows.
     */
    public boolean handleKey(int keyCode, int keyAction) {
        if (children.size() == 0) {
            return super.handleKey(keyCode, keyAction);
        }

        boolean handled = false;
        if (!dropDown || !collapsed) {
            handled = super.handleKey(keyCode, keyAction);
        }

        if (!handled) {
            // FIRE from the 5 key is excluded here, so the number-key branch below treats it as
            // picking index 4.
            if (keyAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
                if (multiSelect) {
                    ((ChoiceElement) focusedItem).toggleSelected();
                } else if (dropDown) {
                    if (collapsed) {
                        expand();
                    } else {
                        setItemSelected(focusedIndex, true);
                        collapse();
                    }
                    repaint();
                } else {
                    setItemSelected(focusedIndex, true);
                    if (implicitMode) {
                        CanvasScreen screen = getOwnerScreen();
                        if (screen != null) {
                            Command command = implicitCommand;
                            if (command == null) {
                                command = ListScreen.listCommand;
                            }

                            screen.toss(command);
                        }
                    }
                }

                // Notifies a form only for non-implicit groups, and for a drop-down only once it
                // is collapsed again.
                if (choiceType != Choice.IMPLICIT && (!dropDown || collapsed)) {
                    if (getOwnerScreen() instanceof FormScreen) {
                        notifyStateChanged();
                    }
                }

                return true;
            }

            if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {
                // Example: KEY_NUM3 gives index 2, used only when the group has at least three
                // elements and is not a collapsed drop-down.
                int index = keyCode - Canvas.KEY_NUM1;
                if (index < children.size() && (!dropDown || !collapsed)) {
                    setItemSelected(index, true);
                    if (dropDown) {
                        collapse();
                    }
                    if (choiceType != Choice.IMPLICIT && getOwnerScreen() instanceof FormScreen) {
                        notifyStateChanged();
                    }
                    if (implicitMode) {
                        CanvasScreen screen = getOwnerScreen();
                        if (screen != null) {
                            Command command = implicitCommand;
                            if (command == null) {
                                command = ListScreen.listCommand;
                            }

                            screen.toss(command);
                        }
                    }

                    return true;
                }
            } else if (dropDown && !collapsed) {
                collapse();
                return true;
            }
        }

        return handled;
    }

    /**
     * A drop-down is closed by setting the flag directly, without calling collapse, so the parent
     * scroll is not restored. It takes the style and releases itself as the screen's current item.
     * Other modes use the base handling.
     */
    public void onFocusLost(Style style) {
        if (dropDown) {
            if (collapsed) {
                dropDownList.setStyle(style);
            } else {
                collapsed = true;
                repaint();
            }
            setStyle(style);
            CanvasScreen screen = getOwnerScreen();
            if (screen != null) {
                screen.releaseCurrentItem(this);
            }
        } else {
            super.onFocusLost(style);
        }
    }

    /**
     * For a collapsed drop-down, focusStyle overrides the passed style when it is set. The label
     * and the group both take that style, the group becomes the screen's current item, and the
     * style in effect before is returned. Open drop-downs and other modes use the base.
     */
    public Style onFocusGained(Style style, int direction) {
        if (dropDown && collapsed) {
            if (focusStyle != null) {
                style = focusStyle;
            }
            Style previous = currentStyle;
            dropDownList.setStyle(style);
            setStyle(style);
            CanvasScreen screen = getOwnerScreen();
            if (screen != null) {
                screen.setCurrentItem(this);
            }
            return previous;
        }

        return super.onFocusGained(style, direction);
    }

    /**
     * After base init, the drop-down label gets the same style. Multiple groups then get the
     * select and deselect commands, and exclusive groups without an overlay get
     * ListScreen.listCommand. The shared commands are rebuilt when the looked-up label differs
     * from their current label.
     */
    public void initItem(Style style, boolean immediately) {
        super.initItem(style, immediately);

        if (dropDown && dropDownList != null) {
            dropDownList.setStyle(style);
        }

        if (dropDown && dropDownList.image == null && !defaultCommandAdded && choiceType == Choice.EXCLUSIVE && overlay == null) {
            if (implicitCommand != null) {
                addCommand(implicitCommand);
            } else {
                addCommand(ListScreen.listCommand);
            }
            defaultCommandAdded = true;
        }

        if (choiceType == Choice.MULTIPLE) {
            String selectText = Localizer.lookup(3);
            if (selectText != selectCommand.getLabel()) {
                selectCommand = new Command(selectText, Command.ITEM, 9);
            }
            String deselectText = Localizer.lookup(1);
            if (deselectText != deselectCommand.getLabel()) {
                deselectCommand = new Command(deselectText, Command.ITEM, 10);
            }
            addCommand(selectCommand);
            addCommand(deselectCommand);
        } else if (choiceType == Choice.EXCLUSIVE && overlay == null) {
            String pickText = Localizer.lookup(10);
            if (pickText != ListScreen.listCommand.getLabel()) {
                ListScreen.listCommand = new Command(pickText, Command.ITEM, 3);
            }
            addCommand(ListScreen.listCommand);
        }

        commandListener = this;
    }

    public void onCommand(Command command, BaseItem item) {
        // Picking a command selects the focused item; on a drop-down it also toggles open or
        // closed, and a form hears of it only when an open drop-down closes on the choice.
        if (command == ListScreen.listCommand || command == selectCommand || command == implicitCommand) {
            if (focusedIndex != -1) {
                setItemSelected(focusedIndex, true);
                if (choiceType != Choice.IMPLICIT && (!dropDown || !collapsed) && getOwnerScreen() instanceof FormScreen) {
                    notifyStateChanged();
                }
                if (dropDown) {
                    if (collapsed) {
                        expand();
                    } else {
                        collapse();
                    }
                    relayout();
                }
            } else if (dropDown && collapsed) {
                expand();
            }
        } else if (command == deselectCommand) {
            if (focusedIndex != -1) {
                setItemSelected(focusedIndex, false);
                if (choiceType != Choice.IMPLICIT && (!dropDown || collapsed) && getOwnerScreen() instanceof FormScreen) {
                    notifyStateChanged();
                }
            }
        } else if (itemListener != null) {
            itemListener.onCommand(command, item);
        }
    }

    public void setItemListener(CommandHandler itemListener) {
        this.itemListener = itemListener;
    }
}
