/*
 * Lays out and paints a container's children either as one vertical stack or as a grid, and moves
 * focus among them in response to key presses. layout() has to run first: it stores the container,
 * sets each child's x and y, the column widths and row heights, the total size in posX and posY,
 * and which navigation axes are live. paintItems() and findNeighbor() then read those positions
 * and widths. Navigation hands the chosen index to container.setFocus, while selectItem records
 * focusIndex and focusedItem. applyLayout reads the style to choose the layout mode and column
 * count.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GridContainer extends LayoutItem {

    public Container container;
    /**
     * Whether nextItem may restart once from the other end of the list; layout() resets it from
     * the parent's defaultWrap.
     */
    public boolean wrapAround=true;
    public boolean layoutDirty;
    public boolean layoutValid=true;

    public BaseItem focusedItem;
    /**
     * -1 means nothing is focused; a forward step from -1 lands on index 0.
     */
    public int focusIndex=-1;
    public boolean wrapping;

    public int layoutMode=0; // 0:none 1:equal 2:auto 3:fixed
    public int columns;
    public int rowCount;
    /**
     * One width per column. In mode 3 it comes from the style and layout() keeps it; in the other
     * grid modes layout() rebuilds it every time.
     */
    public int[] columnWidths;
    /**
     * Filled only for complete rows; the height of a final partial row is added to the total
     * height but not stored here.
     */
    public int[] rowHeights;
    /**
     * Set by layout() to 3 when any child has a nonzero appearanceMode, otherwise 0.
     */
    public int focusState;
    /**
     * These two flags gate which arrow actions findNeighbor honours: list mode allows only
     * vertical, grid mode always allows horizontal and allows vertical only with more than one
     * row.
     */
    public boolean horizontalNav=true;
    public boolean verticalNav=true;

    /**
     * Tests bit 0x800 (2048) of styleFlag.
     */
    public boolean isCentered () { return (styleFlag & 0x800)==2048;}

    // maxwidth and maxheight are the widths of the first line and of the other lines (Container.measure).
    public void layout(BaseItem item, int maxwidth, int maxheight) {
        Container parent=(Container)item;
        wrapAround=parent.defaultWrap;
        // Wrapping is turned off whenever the grandparent is a Container holding more than one
        // item.
        if (parent.parent instanceof Container &&
             ((Container)parent.parent).getItems().length>1) wrapAround=false;
        container=parent;
        BaseItem[] items=parent.getItems();
        // A single child always uses the stacked layout, whatever layoutMode says.
        if (layoutMode==0 || items.length<=1) {
            horizontalNav=false;
            verticalNav=true;
            // Bit 0x400 of the container's layout flags leaves the focused cell out of the width
            // scan; its width is measured separately below.
            boolean supressFocusedCell=((container.layout)&0x400)==1024;
            int maxw=0, h=0;

            boolean navigable=false;
            for (int i=0;i<items.length;++i) {
                BaseItem item2=items[i];
                int w2=item2.getContentWidth(maxwidth, maxheight);
                int h2=item2.getContentHeight(maxwidth, maxheight);
                if (item2.appearanceMode!=0) navigable=true;
                if (supressFocusedCell && i==focusIndex) w2=0;

                if (w2>maxw) maxw=w2;
                item2.y=h;
                item2.x=0;
                // Each child is placed below the previous one with verticalGap after it, so h ends
                // with a trailing gap: heights 20 and 30 with gap 5 give y=0 and y=25, and h=60.
                h+=(h2+verticalGap);
            }

            if (navigable) {
                focusState=3;
                // The focused item counts toward the stack width only when some child is navigable
                // and focusedItem is set.
                if (supressFocusedCell && focusedItem!=null) {
                    focusedItem.layoutValid=false;
                    int w2;
                    if (focusedItem.reversed) {
                        // get non-box-filled width for focused item
                        focusedItem.reversed=false;
                        w2=focusedItem.getContentWidth(maxheight, maxheight);
                        // layoutValid is cleared both before and after the temporary switch, so
                        // neither measurement is taken as valid for the other state.
                        focusedItem.layoutValid=false;
                        focusedItem.reversed=true;
                    }
                    else {
                        w2=focusedItem.contentWidth;
                    }
                    if (w2>maxw) maxw=w2;
                }
            }
            else focusState=0;

            // The stack's total height and its widest child become the item's size.
            posY=h;
            posX=maxw;
        }
        else {
            horizontalNav=true;
            boolean fitscreen= (layoutMode==2);
            boolean fixedWidths=(layoutMode==3);
            if (!fixedWidths) {
                int colw;
                // In auto mode each column is first offered the whole width left after the gaps,
                // so children report their natural widths; the other modes split that width
                // evenly. With 200, 3 columns and gap 10, auto offers 180 and equal offers 60.
                if (fitscreen) colw=maxheight-(columns-1)*horizontalGap;
                else colw=(maxheight-(columns-1)*horizontalGap)/columns;

                columnWidths=new int[columns];
                for (int i=0;i<columns;++i) columnWidths[i]=colw;
            }

            // determine layout
            int h=0;
            // Ceiling division: 7 items in 3 columns give 2+1=3 rows.
            rowCount=(items.length/columns)+(items.length%columns==0 ? 0 : 1);
            rowHeights=new int[rowCount];
            int maxh=0, row=0, col=0;
            int[] dynamicWidths=null;
            if (fitscreen) dynamicWidths=new int[columns];

            int maxItemWidth=0;
            boolean navigable=false;
            int x=0;
            for (int i=0;i<items.length;++i) {
                BaseItem childItem=items[i];
                if (childItem.appearanceMode!=0) navigable=true;
                // The column width is the space offered to the child; h2 receives the child's
                // measured width and h3 its height.
                int w2=columnWidths[col];

                int h2=childItem.getContentWidth(w2, w2);
                int h3=childItem.getContentHeight(w2, w2);
                if (h3>maxh) maxh=h3;

                // dynamicWidths keeps the widest child seen in each column.
                if (fitscreen && h2>dynamicWidths[col]) dynamicWidths[col]=h2;
                if (h2>maxItemWidth) maxItemWidth=h2;

                ++col;
                childItem.x=x;
                childItem.y=h;

                // This x is provisional; the offset loop below rewrites every x with the gaps
                // included.
                x+=w2;
                if (col==columns) {
                    col=0;
                    x=0;
                    // A row is complete: its tallest child sets the row height and the next row
                    // starts below it plus verticalGap.
                    rowHeights[row]=maxh;
                    h=h+maxh+verticalGap;

                    maxh=0;
                    ++row;
                }
            }

            if (navigable) {
                focusState=3;
            }
            else focusState=0;

            // A partial last row adds its height without a gap, while a full last row leaves the
            // trailing gap in h.
            if (col!=0) h+=maxh;

            // fit to screen enabled...
            int w2=0;
            if (fitscreen) {
                int columnsWidth=maxheight-((columns-1)*horizontalGap);
                // columnShare is an even split; a column whose widest child fits in it is kept as
                // is, and its width goes into seen.
                int columnShare=columnsWidth/columns;
                int seen=0;
                int unlimitedCols=columns;
                w2=0;
                for (int i=0;i<dynamicWidths.length;++i) {
                    int w3=dynamicWidths[i];
                    if (w3<=columnShare) {
                        seen+=w3;
                        --unlimitedCols;
                    }
                    w2+=w3;
                }

                // no fiddling is necessary, everything fits
                if (w2<=columnsWidth) columnWidths=dynamicWidths;
                else {
                    // recalculate column widths
                    System.out.println("container-view: too wide");
                    // unlimitedCols cannot be zero here: if every column fit within columnShare,
                    // the total would be at most columns*columnShare <= columnsWidth, and the
                    // branch above would have run. Example: columnsWidth 190, 2 columns, share 95,
                    // widths 60 and 180 give seen 60, one unlimited column and reflowWidth 130.
                    int reflowWidth=(columnsWidth-seen)/unlimitedCols;
                    int[] newColumnWidths=new int[columns];
                    row=0;col=0;
                    h=0;maxh=0;w2=0;
                    for (int i=0;i<items.length;++i) {
                        BaseItem childItem=items[i];
                        // The size from the first pass is reused unless the child has to be
                        // measured again.
                        int w3=childItem.contentWidth;
                        int h3=childItem.contentHeight;

                        // column already fully occupied (by unlimited-width controls)
                        if (dynamicWidths[col]<=columnShare) newColumnWidths[col]=dynamicWidths[col];
                        else {
                            // dynamic sized column can be affected...
                            if (w3>reflowWidth) {
                                // we reached maximum width, reflow content
                                childItem.layoutValid=false;
                                // In the example above, the 180-wide child in the second column is
                                // measured again with only 130 offered.
                                w3=childItem.getContentWidth(reflowWidth, reflowWidth);
                                h3=childItem.getContentHeight(reflowWidth, reflowWidth);
                            }
                            // A reflowed column takes the width of its widest child after reflow,
                            // which can be less than reflowWidth.
                            if (w3>newColumnWidths[col]) newColumnWidths[col]=w3;
                        }
                        if (h3>maxh) maxh=h3;

                        ++col;
                        // Only y is recomputed here, because row heights can change after reflow;
                        // x is assigned in the offset loop below.
                        childItem.y=h;

                        if (col==columns) {
                            col=0;
                            rowHeights[row]=maxh;
                            h=h+maxh+verticalGap;

                            maxh=0;
                            ++row;
                        }
                    }
                    columnWidths=newColumnWidths;
                    if (col!=0) h+=maxh;
                }
            }
            else if (layoutMode==1 && !isCentered()) {
                // In non-centered equal mode every column is as wide as the widest child anywhere;
                // centered equal mode keeps the even split colw.
                for (int i=0;i<columnWidths.length;++i) columnWidths[i]=maxItemWidth;
            }

            // find horizontal offsets..
            x=0;
            col=0;
            for (int i=0;i<items.length;++i) {
                BaseItem childItem=items[i];

                childItem.x=x;
                // x advances by the column width plus horizontalGap and restarts at 0 with each
                // row.
                x+=(columnWidths[col]+horizontalGap);
                ++col;

                if (col==columns) {
                    col=0;
                    x=0;
                }
            }

            // recalculate total width
            int cx=0;
            // The total counts a gap after every column, the last one included: widths 60 and 130
            // with gap 10 give 210.
            for (int i=0;i<columnWidths.length;++i) cx+=(columnWidths[i]+horizontalGap);
            verticalNav=rowCount>1;
            posX=cx;
            posY=h;
        }
    }

    public void paint(BaseItem item, int left, int top, int right, int bottom, Graphics g) {
        Container parent=container;
        BaseItem[] items=parent.getItems();
        // The Graphics clip rectangle is passed on so that children lying wholly outside it are
        // skipped.
        paintItems(parent, items, left, top, right, bottom, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), g);
    }

    // right and bottom are the left and right borders an item is aligned between (BaseItem.paint).
    public void paintItems(Container parent, BaseItem[] items, int left, int top, int right, int bottom, int clipx, int clipy, int clipw, int cliph, Graphics g) {
        // In list mode the focused item is painted between the caller's borders; in grid mode
        // these are replaced by its column's span.
        int focusedBorderLeft=right;
        int focusedBorderRight=bottom;

        if (layoutMode==0 || items.length==1) {
            for (int i=0;i<items.length;++i) {
                // The focused index is skipped here and drawn last, so it paints over its
                // neighbours.
                if (i==focusIndex) continue;
                BaseItem item=items[i];

                int x=left+item.x;
                int y=top+item.y;

                paintItemClipped(item, i, x, y, right, bottom, clipx, clipy,clipw, cliph, g);
            }
        }
        else {
            // paint container grid..
            int col=0;

            for (int i=0;i<items.length;++i) {
                BaseItem item=items[i];
                int x2=left+item.x;
                int y2=top+item.y;
                int w=columnWidths[col];
                int x3=x2;
                int x4=x2+w;
                // The focused cell's column span is remembered for the final draw.
                if (i==focusIndex) {
                    focusedBorderLeft=x3;
                    focusedBorderRight=x4;
                }
                else paintItemClipped(item, i, x2, y2, x3, x4, clipx, clipy,clipw, cliph, g);
                ++col;
                if (col==columns) col=0;
            }
        }
        // The focused item is drawn at its own stored position, after all the other children.
        if (focusedItem!=null) {
            // paint focused node
            paintItemClipped(focusedItem, focusIndex, left+focusedItem.x, top+focusedItem.y,
                    focusedBorderLeft, focusedBorderRight, clipx, clipy,clipw, cliph, g);
        }
    }

    public void paintItemClipped(BaseItem item, int idx, int itemLeft, int itemTop, int borderLeft, int borderRight, int clipx, int clipy,int clipw, int cliph,Graphics g) {
        // The check uses each child's content size from the last layout; an item that only touches
        // a clip edge counts as outside and is skipped.
        if (itemTop < clipy+cliph && itemTop+item.contentHeight > clipy &&
                itemLeft < clipx+clipw && itemLeft+item.contentWidth > clipx) {
            item.paint(itemLeft, itemTop, borderLeft, borderRight, g);
        }
    }

    public boolean hasNavigationTarget(int keyCode, int gameAction) {
        // findNeighbor reaches nextItem, which already moves focus when it finds a target, so this
        // check can change focus.
        return findNeighbor(keyCode,gameAction)!=null;
    }

    public void focusItem(int idx, BaseItem item) {
        int focusDirection=0;
        // The direction is 6 when moving to a higher index, 1 when moving to a lower one and 0
        // when the index is unchanged.
        if (focusIndex<idx) focusDirection=6;
        else if (focusIndex==idx) focusDirection=0;
        else focusDirection=1;

        setFocus(idx, item, focusDirection);
    }

    public void setFocus(int idx, BaseItem item, int focusDirection) {
        // container is only set by layout(); calling this before any layout throws a
        // NullPointerException.
        container.setFocus(idx,item, focusDirection);
    }

    public boolean shouldRepaint(BaseItem item, Style style) {
        return item instanceof Container;
    }

    public BaseItem findNeighbor(int keyCode, int gameAction) {
        BaseItem[] items=container.getItems();
        // Right and down move forward. Each is ignored when the key code is the numeric key
        // KEY_NUM6 or KEY_NUM8 respectively, and left and up below do the same with KEY_NUM4 and
        // KEY_NUM2.
        if ((horizontalNav && gameAction==Canvas.RIGHT && keyCode!=Canvas.KEY_NUM6) ||
                (verticalNav && gameAction==Canvas.DOWN && keyCode!=Canvas.KEY_NUM8) ) {
            // In a grid, down starts columns-1 ahead so that nextItem's own single step lands one
            // row further: focus 1 with 3 columns starts at 3 and then checks 4.
            if (gameAction==Canvas.DOWN && layoutMode!=0) return nextItem(true, columns-1, items);
            return nextItem(true, 0, items);
        }
        if ((horizontalNav && gameAction==Canvas.LEFT && keyCode!=Canvas.KEY_NUM4) ||
                (verticalNav && gameAction==Canvas.UP && keyCode!=Canvas.KEY_NUM2) ) {
            // Up mirrors that: focus 4 with 3 columns starts at 2 and then checks 1.
            if (gameAction==Canvas.UP && layoutMode!=0) return nextItem(false, -(columns-1), items);
            return nextItem(false, 0, items);
        }
        return null;
    }

    public BaseItem nextItem(boolean down, int delta, BaseItem[] items) {
        int idx=focusIndex+delta;
        // Before stepping, the start is brought back into range: a forward offset wraps by modulo,
        // and a negative backward index has the list length added.
        if (delta!=0) {
            if (!down) {
                if (idx<0) idx=items.length+idx;
            }
            else idx=idx%items.length;
        }
        // This local copy allows exactly one restart from the other end per call.
        boolean wrap=wrapAround;
        BaseItem foundItem=null;
        while (true) {
            if (down) {
                ++idx;
                if (idx>=items.length) {
                    // Without wrapping the search stops at the end; foundItem is then null or a
                    // non-navigable item, and the check below rejects it.
                    if (!wrap) break;
                    wrap=false; // traverse at most an entire cycle
                    idx=0;
                }
            }
            else {
                --idx;
                if (idx<0) {
                    if (!wrap) break;
                    wrap=false; // traverse at most an entire cycle
                    idx=items.length-1;
                }
            }
            foundItem=items[idx];
            if (foundItem.appearanceMode!=0) break;
        }

        // Focus moves only to a navigable item other than the current one; otherwise null is
        // returned and focus is unchanged.
        if (foundItem!=null && foundItem.appearanceMode!=0 && foundItem!=focusedItem) {
            // found some kind of item..
            focusItem(idx, foundItem);
            return foundItem;
        }
        else return null;
    }

    /**
     * Steps from focusIndex by delta. An overshoot with delta>1 clamps to the last or first item
     * and continues in single steps, and a single step past an edge restarts once from the other
     * end if wrap is set. Example: 7 items, focus 5, delta 3 forward gives 8, which clamps to 6.
     * It sets focusIndex directly without calling container.setFocus.
     */
    public BaseItem findNext(BaseItem[] items, boolean down, int delta, boolean wrap) {
        int idx=focusIndex;
        while (true) {
            boolean startover=true;
            if (down) {
                idx+=delta;
                startover=idx<items.length;
                if (!startover) {
                    if (delta>1) {
                        startover=true;
                        delta=1;
                        idx=items.length-1;
                    }
                    else {
                        if (wrap) {
                            wrap=false;
                            startover=true;
                            delta=1;
                            idx=0;
                        }
                    }
                }
            }
            else {
                idx-=delta;
                startover=idx>=0;
                if (!startover) {
                    if (delta>1) {
                        startover=true;
                        delta=1;
                        idx=0;
                    }
                    else {
                        if (wrap) {
                            wrap=false;
                            startover=true;
                            delta=1;
                            idx=items.length-1;
                        }
                    }
                }
            }

            if (!startover) return null;

            BaseItem nextItem=items[idx];
            if (nextItem.appearanceMode!=0) {
                focusIndex=idx;
                return nextItem;
            }
        }
    }

    public boolean isScrollable() {
        return false;
    }

    public Style selectItem(int idx, BaseItem item, int direction, Style style) {
        this.focusIndex=idx;
        this.focusedItem=item;

        // Records the new focus first, then returns whatever style the item gives back on gaining
        // focus.
        return item.onFocusGained(style, direction);
    }

    public void update() {

    }

    public void loadStateFlagged(Style style, int direction) {
        // The focused flag is set before applyLayout reads the style.
        focused=true;
        applyLayout(style);
    }

    public void loadState(Style style) {
        focused=false;
        applyLayout(style);
    }

    public void markDirty() {
        // Only sets the flag; nothing in this class clears it.
        layoutDirty=true;
    }

    public void applyLayout(Style style) {
        super.applyLayout(style);

        // Style key 4 holds the column count; without it, columns and layoutMode keep their
        // previous values.
        Integer columnsValue=style.getInteger(4);
        if (columnsValue!=null) {
            columns=columnsValue.intValue();
            layoutMode=2;
            String columnWidthString=style.getString(5);
            if (columnWidthString!=null) {
                // With key 5, "equal" selects mode 1, "normal" keeps mode 2, and any other value
                // is read as a comma list of widths.
                if ("equal".equals(columnWidthString)) layoutMode=1;
                else if (!"normal".equals(columnWidthString)) {
                    String[] columnWidthStrings=TextUtils.splitString(columnWidthString, ',');
                    // The list must have one entry per column: "100,50" with 3 columns falls back
                    // to auto mode.
                    if (columnWidthStrings.length!=columns) layoutMode=2;
                    else {
                        layoutMode=3;
                        columnWidths=new int[columns];
                        for (int i=0;i<columnWidthStrings.length;++i) {
                            // A non-numeric entry makes Integer.parseInt throw
                            // NumberFormatException out of applyLayout.
                            columnWidths[i]=Integer.parseInt(columnWidthStrings[i]);
                        }
                        layoutMode=3;
                    }
                }
            }
        }
    }

}
