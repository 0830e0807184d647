/*
 * Builds a full-screen MIDP canvas that draws its own title bar, optional bottom panel, scrolling
 * content container, soft key bar and a pop-up command menu. The first showNotify or paint runs
 * initialize, which reads the style, sizes the soft key bar and calls layout to fix the content
 * rectangle that paint and paintContent then use. Key presses go to the content panel first;
 * unhandled ones drive the soft keys, the command menu and the left and right commands. Commands
 * are routed through the inner CommandDispatcher to the focused item or the registered listener.
 * paint, update and keyPressed share paintLock, and update drains the queue that enqueueUpdate
 * fills.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Subclasses must supply buildName and may override getComponents and the handleKey hooks, which
 * by default forward keys to the content panel.
 */
public abstract class CanvasScreen extends Canvas implements Paintable {
    private String leftLabel;
    private int softKeyBackgroundColor;
    public BaseItem currentItem;
    /**
     * Bottom edge of the area that layout divides up: softKeyY while the soft key bar is shown,
     * screenHeight when setFullScreenMode(true) hides it.
     */
    public int viewHeight;
    public Painter background;
    public int bottomPanelHeight;
    private boolean showSoftKeys;
    public Container contentPanel;
    private TextItem ticker;
    /**
     * Top edge of the soft key bar; after initialize it equals screenHeight minus
     * softKeyBarHeight.
     */
    public int softKeyY;
    public int contentHeight;
    private boolean tickerVisible;
    public String screenName;
    private boolean hideTitle;
    private boolean commandMode;
    private Painter transitionOverlay;
    public Style style;
    private Command defaultCommand;
    /**
     * Holds the menu commands in the same order as the items of commandPanel; removeCommand
     * deletes from both at one index, so the two must stay aligned.
     */
    private ObjectList commandList;
    private Command backCommand;
    public RenderHook handler;
    private boolean fixedHeight;
    private Container commandPanel;
    private boolean fitContent;
    private int softKeyTextColor;
    private int marginLeft;
    public BaseItem titleBar;
    private Font softKeyFont;
    private boolean showMenuOnShow;
    private boolean initialized;
    private CommandDispatcher commandDispatcher;
    public int viewWidth;
    private BaseItem bottomPanel;
    private boolean alignBottom;
    private int topInset;
    private String rightLabel;
    private boolean centerVertically;
    private Command leftCommand;
    /**
     * Screen painted underneath this one when showMenuOnShow is set; showNotify picks it and
     * unlinks two-screen cycles.
     */
    private Paintable previousScreen;
    public int contentY;
    private int bottomInset;
    private int marginRight;
    private boolean centerHorizontally;
    public int softKeyBarHeight;
    public int screenHeight;
    private boolean alignRight;
    public int contentX;
    public int contentWidth;
    public int gap;
    private Command rightCommand;
    public int titleHeight;
    /**
     * Commands that setCurrentItem added on behalf of the current item, so that releaseCurrentItem
     * can remove exactly those again.
     */
    private ObjectList currentItemCommands;
    public ResultListener itemListener;
    /**
     * Created lazily by enqueueUpdate; items wait here until update calls flushUpdates.
     */
    private ObjectList pendingUpdates;
    private boolean titleOnTop;
    /**
     * Makes notifyChanged call the listener at most once until keyPressed clears the flag in its
     * finally block.
     */
    private boolean repaintPending;
    public ScreenListener listener;
    /**
     * Serializes paint, update and keyPressed so that layout fields and the command menu are not
     * changed while a frame is drawn.
     */
    private final Object paintLock = new Object();
    public long lastInputTime;

    public CanvasScreen() {
        this(null, null, true);
    }

    public CanvasScreen(String title, Style style, boolean withContentPanel) {
        // The bar starts white (0xFFFFFF) with black text; initialize may replace both from the
        // menu style.
        this.softKeyBackgroundColor = 16777215;
        this.softKeyTextColor = 0;
        this.showSoftKeys = true;
        if (withContentPanel) {
            this.contentPanel = new Container(true);
            this.contentPanel.ownerScreen = this;
            this.contentPanel.screenContent = true;
        }

        this.style = style;
        this.commandDispatcher = new CommandDispatcher();
        // Calls Canvas's own method, not the override below, so the platform canvas goes full
        // screen while showSoftKeys stays true.
        super.setFullScreenMode(true);
        // The screen is not yet initialized here, so setTitle only creates the title item and
        // leaves measuring it to initialize.
        this.setTitle(title);
    }

    private void initialize() {
        super.setFullScreenMode(true);
        this.screenHeight = this.getHeight();
        this.viewHeight = this.getHeight();
        this.softKeyY = this.viewHeight;
        this.viewWidth = this.getWidth();
        // A zero width means the canvas has no size yet; the code falls back to 240 by 320.
        // viewHeight keeps the value it just read, and softKeyY is recomputed from screenHeight
        // below.
        if (this.viewWidth == 0) {
            this.viewWidth = 240;
            this.screenHeight = 320;
        }

        boolean startAnimator = false;
        // One animator is shared by every screen through StyleSheet; whichever screen creates it
        // also starts it, but only after its own layout is done.
        if (StyleSheet.animator == null) {
            StyleSheet.animator = new RepaintThread();
            startAnimator = true;
        }

        // Passing the current style back into setStyle copies its margins and flags into the
        // fields without recycling its background, because newStyle equals this.style.
        if (this.style != null) {
            this.setStyle(this.style);
        }

        if (this.style == null) {
            // With no style given, the name from buildName is what StyleSheet.styleFor receives to
            // pick a default style.
            this.screenName = this.buildName();
            Style defaultStyle = StyleSheet.styleFor(this);
            this.setStyle(defaultStyle);
        } else {
            this.screenName = this.style.title;
        }

        Style menuStyle = StyleSheet.menuStyle;
        if (menuStyle != null) {
            // The screen's own style entry wins over the menu style's; the bar color changes only
            // if one of them has that entry.
            Integer barColor = null;
            if (this.style != null) {
                barColor = this.style.getInteger(16);
            }

            if (barColor == null) {
                barColor = menuStyle.getInteger(16);
            }

            if (barColor != null) {
                this.softKeyBackgroundColor = barColor;
            }

            this.softKeyTextColor = menuStyle.getValue();
            if (menuStyle.font != null) {
                this.softKeyFont = menuStyle.font;
            } else {
                // Font.getFont(0, 1, 0) uses the face, style and size constants of the MIDP Font
                // class; the same font is the fallback when there is no menu style at all.
                this.softKeyFont = Font.getFont(0, 1, 0);
            }
        } else {
            this.softKeyFont = Font.getFont(0, 1, 0);
        }

        // The bar is two pixels taller than the font; for example a 16-pixel font gives an
        // 18-pixel bar.
        this.softKeyBarHeight = this.softKeyFont.getHeight() + 2;
        this.updateSoftKeyLabels();
        // softKeyY was set equal to viewHeight above, so heightDelta is zero here and viewHeight
        // ends up equal to softKeyY; with screenHeight 320 and an 18-pixel bar both become 302.
        int heightDelta = this.softKeyY - this.viewHeight;
        this.softKeyY = this.screenHeight - this.softKeyBarHeight;
        this.viewHeight = this.softKeyY - heightDelta;
        if (this.contentPanel != null) {
            this.contentPanel.ownerScreen = this;
        }

        int titleWidth = this.viewWidth - this.marginLeft + this.marginRight;
        if (this.titleBar != null) {
            this.titleHeight = this.titleBar.getContentHeight(titleWidth, titleWidth);
        }

        // Must run before initialized is set, since setTitle and sizeChanged use that flag to
        // decide whether layout fields are valid.
        this.layout(0, 0, this.viewWidth, this.viewHeight);
        this.initialized = true;
        if (startAnimator) {
            StyleSheet.animator.start();
        }

    }

    /**
     * Fills contentX, contentY, contentWidth and contentHeight, which paintContent reads. It does
     * nothing when width or height is below 1, so the earlier rectangle stays in force.
     */
    public void layout(int x, int y, int width, int height) {
        if (width >= 1 && height >= 1) {
            int innerWidth = this.viewWidth - this.marginLeft - this.marginRight;
            if (this.titleBar != null) {
                // The title and the bottom panel are measured at the inner width, so their heights
                // are current before the header height is summed.
                this.titleHeight = this.titleBar.getContentHeight(innerWidth, innerWidth);
            }

            if (this.bottomPanel != null) {
                this.bottomPanel.x = this.marginLeft;
                this.bottomPanel.y = this.titleHeight;
                this.bottomPanelHeight = this.bottomPanel.getContentHeight(innerWidth, innerWidth);
            }

            int left = x + this.marginLeft;
            int areaWidth = width - (this.marginLeft + this.marginRight);
            int top = y + this.topInset;
            int areaHeight = height - this.bottomInset;
            // Example: y 0, topInset 2, title 20, bottom panel 0, gap 2 gives a header of 22, so
            // contentY is 24; with height 302 and bottomInset 0, contentHeight is 302 minus 22,
            // which is 280.
            int headerHeight = this.titleHeight + this.bottomPanelHeight + this.gap;
            int areaTop = top + headerHeight;
            int remainingHeight = areaHeight - headerHeight;
            this.contentX = left;
            this.contentY = areaTop;
            this.contentWidth = areaWidth;
            this.contentHeight = remainingHeight;
            if (this.contentPanel != null) {
                // The content panel's visible height is what paintContent later compares with its
                // full height to decide about vertical alignment.
                this.contentPanel.setVisibleHeight(remainingHeight);
            }
        }
    }

    /**
     * Lazily initializes the screen and, when showMenuOnShow is set, chooses the screen to paint
     * beneath this one. It then notifies the extra components and the content panel and relayouts.
     * Any exception in this part is swallowed, so currentScreen and lastInputTime are still
     * updated.
     */
    public void showNotify() {
        try {
            super.setFullScreenMode(true);
            if (!this.initialized) {
                this.initialize();
            }

            if (this.showMenuOnShow) {
                // The overlay is painted by paint over previousScreen; it is dropped again in
                // hideNotify.
                this.transitionOverlay = new ColorOverlay(-1442840576);
                Displayable below = StyleSheet.display.getCurrent();
                if (below == this) {
                    // When the display already reports this screen, the last screen recorded in
                    // StyleSheet.currentScreen is used as the one below.
                    below = StyleSheet.currentScreen;
                }

                if (below != this && below instanceof Paintable) {
                    CanvasScreen belowScreen = below instanceof CanvasScreen ? (CanvasScreen) below : null;
                    // if this screen is already in the chain below, continue under it
                    findChain: {
                        // Starting at the screen below, previousScreen links are followed. If they
                        // lead back to this screen, the loop ends with chained equal to this, so
                        // below becomes this screen's own previous screen. That keeps an existing
                        // stack in place instead of stacking this screen on top of itself.
                        if (belowScreen != null) {
                            CanvasScreen chained = belowScreen;
                            do {
                                // The walk stops at a null link or a link that is not a
                                // CanvasScreen. In that case below stays unchanged.
                                if (chained == null || !(chained.previousScreen instanceof CanvasScreen)) {
                                    break findChain;
                                }

                                chained = (CanvasScreen) chained.previousScreen;
                            } while (chained != this);

                            below = (Displayable) chained.previousScreen;
                            belowScreen = below instanceof CanvasScreen ? (CanvasScreen) below : null;
                        }
                    }

                    // If the screen below already points back at this one, its link is cut, so the
                    // two screens never paint each other in a loop; otherwise this screen records
                    // the screen below.
                    if (this.previousScreen != null && belowScreen != null) {
                        if (belowScreen.previousScreen != this) {
                            this.previousScreen = belowScreen;
                        } else {
                            belowScreen.previousScreen = null;
                        }
                    } else {
                        this.previousScreen = (Paintable) below;
                    }
                }
            }

            // getComponents returns a new empty array by default, so this loop only matters in
            // subclasses that override it.
            BaseItem[] components = this.getComponents();

            for (int index = 0; index < components.length; ++index) {
                BaseItem component = components[index];
                component.ownerScreen = this;
                component.onShow();
            }

            if (this.contentPanel != null) {
                this.contentPanel.onShow();
            }

            int innerWidth = this.viewWidth - (this.marginLeft + this.marginRight);
            // Only the panel that is currently visible is laid out, and only when it is not marked
            // layoutValid.
            if (this.commandMode) {
                if (!this.commandPanel.layoutValid) {
                    this.commandPanel.updateLayout(innerWidth, innerWidth);
                }
            } else if (this.contentPanel != null && !this.contentPanel.layoutValid) {
                this.contentPanel.updateLayout(innerWidth, innerWidth);
            }

            if (this.titleBar != null && !this.titleBar.layoutValid) {
                this.titleBar.updateLayout(innerWidth, innerWidth);
            }

            // Runs after the panels are laid out, so the header heights used for the content
            // rectangle are current.
            this.layout(0, 0, this.viewWidth, this.viewHeight);
        } catch (Exception e) {
        }

        StyleSheet.currentScreen = this;
        this.lastInputTime = System.currentTimeMillis();
    }

    /**
     * Mirrors showNotify by hiding the same components and dropping the translucent overlay;
     * previousScreen is kept for the next show.
     */
    public void hideNotify() {
        this.transitionOverlay = null;
        BaseItem[] components = this.getComponents();

        for (int index = 0; index < components.length; ++index) {
            components[index].onHide();
        }

        if (this.contentPanel != null) {
            this.contentPanel.onHide();
        }

    }

    /**
     * Copies the margins, painters and alignment flags of the style into fields that layout and
     * paint read. It also forwards the style to the content panel and remeasures a title that was
     * already laid out.
     */
    public void setStyle(Style newStyle) {
        // The old style's background is recycled only when the style really changes. The first
        // assignment from a null style does not recycle it.
        if (newStyle != this.style && this.style != null) {
            this.style.recycleBackground();
        }

        this.style = newStyle;
        this.background = newStyle.backgroundPainter;
        this.handler = newStyle.border;
        this.topInset = newStyle.marginTop;
        this.bottomInset = newStyle.marginBottom;
        this.marginRight = newStyle.marginRight;
        // Both side margins come from the style's right margin, so the content is always inset
        // symmetrically.
        this.marginLeft = newStyle.marginRight;
        if (this.contentPanel != null) {
            this.contentPanel.setStyle(newStyle, true);
        }

        // centerVertically needs every bit of 48, and alignBottom needs bit 32 while
        // centerVertically is false; centerHorizontally and alignRight follow the same pattern
        // with 3 and 2, so each pair is mutually exclusive.
        this.centerVertically = (newStyle.flags & 48) == 48;
        this.alignBottom = !this.centerVertically && (newStyle.flags & 32) == 32;
        this.centerHorizontally = (newStyle.flags & 3) == 3;
        this.alignRight = !this.centerHorizontally && (newStyle.flags & 2) == 2;
        this.fitContent = (newStyle.flags & 1024) == 1024;
        this.fixedHeight = (newStyle.flags & 4096) == 4096;
        // Only a title that was already laid out is invalidated and remeasured; a title still
        // waiting for its first layout is measured later by showNotify or layout.
        if (this.titleBar != null && this.titleBar.layoutValid) {
            this.titleBar.layoutValid = false;
            int innerWidth = this.viewWidth - (this.marginLeft + this.marginRight);
            this.titleHeight = this.titleBar.getContentHeight(innerWidth, innerWidth);
        }

        // A missing entry leaves showMenuOnShow as it was, so a later style without it does not
        // turn the overlay off.
        Boolean overlay = newStyle.getBoolean(116);
        if (overlay != null) {
            this.showMenuOnShow = overlay;
        }

    }

    /**
     * Returns false before initialize has run. Otherwise it first delivers queued updates, then
     * advances animations under paintLock and reports whether any painter or visible panel
     * changed. Any exception in that step yields false.
     */
    public boolean update() {
        if (!this.initialized) {
            return false;
        } else {
            if (this.itemListener != null && this.pendingUpdates != null && this.pendingUpdates.size() > 0) {
                this.flushUpdates();
            }

            synchronized (this.paintLock) {
                try {
                    boolean changed = false;
                    if (this.background != null) {
                        changed = this.background.animate();
                    }

                    // Only the panel that is currently on screen is animated: the command menu in
                    // command mode, the content panel otherwise.
                    if (this.commandMode) {
                        changed |= this.commandPanel.refreshDecorations();
                    } else if (this.contentPanel != null) {
                        changed |= this.contentPanel.refreshDecorations();
                    }

                    if (this.titleBar != null) {
                        changed |= this.titleBar.refreshDecorations();
                    }

                    return changed;
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }

    /**
     * Draws in a fixed order: the screen below with its overlay, the background, title, bottom
     * panel, content and ticker, the border, the open command menu and finally the soft key bar.
     * Later parts are drawn over earlier ones.
     */
    public void paint(Graphics g) {
        if (!this.initialized) {
            this.initialize();
        }

        synchronized (this.paintLock) {
            if (this.showMenuOnShow && this.previousScreen != null) {
                this.previousScreen.paint(g);
                if (this.transitionOverlay != null) {
                    this.transitionOverlay.paint(0, 0, this.viewWidth, this.screenHeight, g);
                }
            }

            int width = this.viewWidth - this.marginLeft - this.marginRight;
            int left = this.marginLeft;
            int right = left + width;
            int height = this.screenHeight - this.topInset - this.bottomInset;
            int top = this.topInset;
            // With fitContent set, the drawn frame shrinks to the content panel's width. For
            // example, with left 0, right 240 and a fitted width of 200, centering gives an inset
            // of 20, so the frame runs from 20 to 220.
            if (this.fitContent) {
                int fittedWidth = this.contentWidth;
                if (this.contentPanel != null) {
                    fittedWidth = this.contentPanel.getContentWidth(width, width);
                    // If the title is wider than the fitted content, it is remeasured at the
                    // narrower width, which can make titleHeight larger as the text wraps.
                    if (this.titleBar != null && this.titleBar.contentWidth > fittedWidth) {
                        this.titleHeight = this.titleBar.getContentHeight(fittedWidth, fittedWidth);
                    }
                }

                width = fittedWidth;
                if (this.alignRight) {
                    left = right - width;
                } else if (this.centerHorizontally) {
                    int inset = right - left - width >> 1;
                    left += inset;
                    right -= inset;
                } else {
                    right = left + width;
                }
            }

            // With fixedHeight set, the frame is only as tall as the content plus the title. For
            // example, viewHeight 300, zero insets and height 100 give a centered top of 100 and a
            // bottom-aligned top of 199.
            if (this.fixedHeight) {
                int fittedHeight = this.contentHeight;
                if (this.contentPanel != null) {
                    fittedHeight = this.contentPanel.getContentHeight(width, width);
                }

                height = fittedHeight + this.titleHeight;
                if (this.alignBottom) {
                    top = this.viewHeight - (this.bottomInset + height + 1);
                } else if (this.centerVertically) {
                    // The shift binds more loosely than the subtraction, so the whole difference
                    // is halved.
                    top = this.viewHeight - (this.bottomInset + this.topInset + height) >> 1;
                }
            }

            if (this.background != null) {
                int backgroundHeight = height;
                int backgroundTop = top;
                // The painted background reaches over the soft key bar unless hideTitle is set;
                // with titleOnTop it starts below the title instead.
                if (!this.hideTitle) {
                    backgroundHeight += this.softKeyBarHeight;
                }

                if (this.titleOnTop) {
                    backgroundHeight -= this.titleHeight;
                    backgroundTop += this.titleHeight;
                }

                this.background.paint(left, backgroundTop, width, backgroundHeight, g);
            } else {
                int backgroundHeight = height;
                int backgroundTop = top;
                // Without a background painter the frame is filled white; hideTitle stretches that
                // fill to the full view height between the insets plus one pixel.
                if (this.hideTitle) {
                    backgroundHeight = this.viewHeight - this.topInset - this.bottomInset + 1;
                }

                if (this.titleOnTop) {
                    backgroundHeight -= this.titleHeight;
                    backgroundTop += this.titleHeight;
                }

                g.setColor(16777215);
                g.fillRect(left, backgroundTop, width, backgroundHeight);
            }

            int nextY = top;
            // The title is drawn only while showSoftKeys is true, so setFullScreenMode(true) hides
            // the title as well as the soft key bar.
            if (this.titleBar != null && this.showSoftKeys) {
                this.titleBar.paint(left, top, left, right, g);
                nextY += this.titleHeight;
            }

            if (this.bottomPanel != null) {
                this.bottomPanel.paint(left, nextY, left, right, g);
                // The bottom panel's y is refreshed on every frame because the title height can
                // change in the fit-content case above.
                this.bottomPanel.y = nextY;
                nextY += this.bottomPanelHeight;
            }

            // tickerY is taken before paintContent so that the ticker is drawn just under the
            // header, on top of the content.
            int tickerY = nextY;
            this.paintContent(g);
            if (this.tickerVisible) {
                this.ticker.paint(this.marginLeft, tickerY, this.marginLeft, right, g);
            }

            int contentBottom = this.contentY + this.contentHeight;
            if (this.handler != null) {
                // The border is drawn one pixel above the frame's top, around the frame computed
                // above.
                this.handler.render(left, top - 1, width, height, g);
            }

            int softKeyX = 0;
            int barWidth = this.viewWidth;
            int barY = this.viewHeight;
            if (this.commandMode) {
                // the command menu opens upwards from the soft key bar
                int menuTop = nextY - this.gap;
                // The menu is measured at the full view width and placed so its bottom sits one
                // pixel above softKeyY. For example, softKeyY 302 and a menu height of 100 give
                // menuY 201; a menu taller than the space is pinned at menuTop and scrolls within
                // softKeyY minus menuTop pixels.
                int menuHeight = this.commandPanel.getContentHeight(this.viewWidth, this.viewWidth);
                int menuY = this.softKeyY - (menuHeight + 1);
                if (menuY < menuTop) {
                    menuY = menuTop;
                }

                this.commandPanel.setVisibleHeight(this.softKeyY - menuTop);
                this.commandPanel.paint(softKeyX, menuY, softKeyX, softKeyX + this.viewWidth, g);
            }

            if (this.showSoftKeys || this.commandMode) {
                // A bar color of -1 means the bar is not filled and the labels are drawn over
                // whatever lies beneath.
                if (this.softKeyBackgroundColor != -1) {
                    g.setColor(this.softKeyBackgroundColor);
                    g.fillRect(softKeyX, barY, barWidth, this.softKeyBarHeight);
                }

                g.setColor(this.softKeyTextColor);
                g.setFont(this.softKeyFont);
                String label;
                if ((label = this.leftLabel) != null) {
                    softKeyX += 2;
                    // Anchor 20 is TOP | LEFT, so the left label starts 2 pixels in from the edge;
                    // anchor 24 below is TOP | RIGHT, so the right label ends at the screen's
                    // right edge.
                    g.drawString(label, softKeyX, this.softKeyY + 2, 20);
                }

                if ((label = this.rightLabel) != null) {
                    g.drawString(label, barWidth, this.softKeyY + 2, 24);
                }
            }

        }
    }

    /**
     * Restricts drawing to the content rectangle from layout, aligns the content panel inside it,
     * and restores the caller's clip afterwards, so later drawing in paint is not clipped.
     */
    public void paintContent(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int y = this.contentY;
        int x = this.contentX;
        int height = this.contentHeight;
        int width = this.contentWidth;
        g.clipRect(x, y, width, height);
        // An empty intersection means no part of the content is visible, and the panel is not
        // painted at all.
        if (g.getClipHeight() > 0) {
            int panelHeight = this.contentPanel.getContentHeight(width, width);
            // Vertical alignment applies only when the whole panel fits in its visible height; a
            // taller panel starts at the top. For example, height 280 and a panel of 200 give a
            // centered offset of 40.
            if (panelHeight <= this.contentPanel.visibleHeight) {
                if (this.centerVertically) {
                    y += height - panelHeight >> 1;
                } else if (this.alignBottom) {
                    y += height - panelHeight;
                }
            }

            int panelWidth = this.contentPanel.contentWidth;
            if (this.centerHorizontally) {
                x += width - panelWidth >> 1;
                // This leaves width equal to the panel's width, so the panel is painted exactly
                // over its own extent.
                width -= width - panelWidth;
            } else if (this.alignRight) {
                int shift = width - panelWidth;
                x += shift;
                width -= shift;
            }

            // The panel keeps the on-screen position it was last painted at.
            this.contentPanel.x = x;
            this.contentPanel.y = y;
            this.contentPanel.paint(x, y, x, x + width, g);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public String getTitle() {
        if (this.titleBar == null) {
            return null;
        } else {
            // A title that is not a TextItem has no text to report, so null is returned for it as
            // well as for a missing title.
            return !(this.titleBar instanceof TextItem) ? null : ((TextItem) this.titleBar).getText();
        }
    }

    public void setTitle(String title) {
        this.setTitle(title, (Style) null);
    }

    /**
     * Each call creates a new title item from StyleSheet.titleStyle, with the optional style
     * applied on top. Relayout and repaint happen only on a visible, initialized screen; otherwise
     * showNotify or initialize measure the title later.
     */
    public void setTitle(String title, Style titleStyle) {
        if (title != null) {
            this.titleBar = new TextItem(null, title, StyleSheet.titleStyle);
            this.titleBar.ownerScreen = this;
            if (titleStyle != null) {
                this.titleBar.applyStyle(titleStyle);
            }
        } else {
            this.titleBar = null;
            this.titleHeight = 0;
        }

        if (this.initialized && super.isShown()) {
            if (this.titleBar != null) {
                int innerWidth = this.viewWidth - this.marginLeft - this.marginRight;
                this.titleHeight = this.titleBar.getContentHeight(innerWidth, innerWidth);
            }

            this.layout(0, 0, this.viewWidth, this.viewHeight);
            this.repaint();
        }
    }

    /**
     * The content panel gets the key first unless the command menu is open. An unhandled key then
     * drives the soft keys and the menu, and finally the left and right commands.
     */
    public void keyPressed(int keyCode) {
        this.lastInputTime = System.currentTimeMillis();
        synchronized (this.paintLock) {
            int gameAction = -1;
            try {
                try {
                    // A key code with no game action leaves gameAction at -1.
                    gameAction = this.getGameAction(keyCode);
                } catch (Exception e) {
                }

                boolean handled = false;
                if (!this.commandMode) {
                    handled = this.handleKeyPressed(keyCode, gameAction);
                }

                if (!handled) {
                    // -6 and -7 are the left and right soft keys
                    if (keyCode == -6) {
                        if (this.defaultCommand != null) {
                            this.toss(this.defaultCommand);
                            return;
                        }

                        if (!this.commandMode && this.commandPanel != null && this.commandPanel.size() != 0) {
                            this.setCommandMode(true);
                            this.repaint();
                            return;
                        }

                        // With no default command and an empty menu, the left soft key is treated
                        // as FIRE so the right command can still fire further down.
                        gameAction = Canvas.FIRE;
                    } else if (keyCode == -7 && !this.commandMode && this.backCommand != null) {
                        this.toss(this.backCommand);
                        return;
                    }

                    boolean softKey = false;
                    if (keyCode == -6 || keyCode == -7) {
                        softKey = true;
                    }

                    if (this.commandMode) {
                        // The right soft key sends the menu a key with code 0 and game action 2.
                        // The menu closes if it does not handle that key or if the handling moved
                        // its focus.
                        if (keyCode == -7) {
                            int selected = this.commandPanel.getFocusedIndex();
                            if (!this.commandPanel.handleKey(0, 2) || selected != this.commandPanel.getFocusedIndex()) {
                                this.setCommandMode(false);
                            }
                        } else if (!this.commandPanel.handleKey(keyCode, gameAction) && keyCode == -11 && this.commandMode) {
                            this.setCommandMode(false);
                        }

                        this.repaint();
                        return;
                    }

                    // Soft keys stop here when they were not used above, so they never reach the
                    // left and right command checks.
                    if (softKey) {
                        return;
                    }
                }

                if (!handled && keyCode == -11 && this.leftCommand != null) {
                    this.toss(this.leftCommand);
                    handled = true;
                }

                // FIRE fires the right command unless it came from the numeric 5 key.
                if (!handled && gameAction == Canvas.FIRE && keyCode != Canvas.KEY_NUM5 && this.rightCommand != null) {
                    this.toss(this.rightCommand);
                }

                // Only the content panel's handling or the left command set handled; firing the
                // right command does not trigger notifyChanged or a repaint here.
                if (handled) {
                    this.notifyChanged();
                    this.repaint();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            } finally {
                this.repaintPending = false;
            }
        }
    }

    public void keyRepeated(int keyCode) {
        this.lastInputTime = System.currentTimeMillis();
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        // While the menu is open, repeats go only to the menu, and the screen's own repeat hook is
        // skipped.
        if (this.commandMode && this.commandPanel != null) {
            if (this.commandPanel.dispatchKey(keyCode, gameAction)) {
                this.repaint();
            }
            return;
        }

        if (this.handleKeyRepeated(keyCode, gameAction)) {
            this.repaint();
        }
    }

    public void keyReleased(int keyCode) {
        this.lastInputTime = System.currentTimeMillis();
        int gameAction = 0;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {
        }

        // As with repeats, releases go only to the open menu.
        if (this.commandMode && this.commandPanel != null) {
            if (this.commandPanel.handlePointer(keyCode, gameAction)) {
                this.repaint();
            }
            return;
        }

        if (this.handleKeyReleased(keyCode, gameAction)) {
            this.repaint();
        }
    }

    public abstract String buildName();

    public BaseItem[] getComponents() {
        return new BaseItem[0];
    }

    public boolean handleKeyPressed(int keyCode, int gameAction) {
        return this.contentPanel == null ? false : this.contentPanel.handleKey(keyCode, gameAction);
    }

    public boolean handleKeyRepeated(int keyCode, int gameAction) {
        return this.contentPanel == null ? false : this.contentPanel.dispatchKey(keyCode, gameAction);
    }

    public boolean handleKeyReleased(int keyCode, int gameAction) {
        return this.contentPanel == null ? false : this.contentPanel.handlePointer(keyCode, gameAction);
    }

    /**
     * Tells the listener about a change at most once until keyPressed clears repaintPending again.
     */
    public void notifyChanged() {
        if (this.listener != null && !this.repaintPending) {
            this.repaintPending = true;
            this.listener.screenChanged(this);
        }

    }

    /**
     * Commands still reach the focused item first; this listener only gets those that no item
     * claims.
     */
    public void setCommandListener(CommandListener commandListener) {
        this.commandDispatcher.listener = commandListener;
    }

    /**
     * The left label is shown only when the menu has items: the default command's label, or a
     * Localizer text. The right label is the back command outside command mode, or a Localizer
     * text while the menu is open.
     */
    private void updateSoftKeyLabels() {
        String left = null;
        String right = null;
        int offset = 0;
        int width = this.viewWidth;
        if (this.commandPanel != null && this.commandPanel.size() > 0) {
            String label;
            if (this.commandMode) {
                label = Localizer.lookup(10);
            } else if (this.defaultCommand != null) {
                label = this.defaultCommand.getLabel();
            } else {
                label = Localizer.lookup(0);
            }

            left = label;
            if (this.commandMode) {
                right = Localizer.lookup(5);
            }
        }

        if (this.backCommand != null && !this.commandMode) {
            right = this.backCommand.getLabel();
        }

        this.leftLabel = left;
        this.rightLabel = right;
    }

    /**
     * Acts only on a real change: opening the menu focuses its first item and shows it, closing
     * hides it. The labels are refreshed in every case.
     */
    private void setCommandMode(boolean enabled) {
        if (!enabled && this.commandMode) {
            this.commandPanel.onHide();
        } else if (enabled && !this.commandMode) {
            this.commandPanel.setFocusedIndex(0);
            this.commandPanel.onShow();
        }

        this.commandMode = enabled;
        this.updateSoftKeyLabels();
    }

    public void addCommand(Command command) {
        this.addCommandInternal(command, StyleSheet.commandStyle);
    }

    /**
     * Records OK commands with a larger priority value as the right command, and back-type
     * commands with a smaller value as the left command. The command then joins the menu sorted by
     * priority, unless it replaces the back command.
     */
    public void addCommandInternal(Command command, Style itemStyle) {
        int type = command.getCommandType();
        if (type == Command.OK && (this.rightCommand == null || this.rightCommand.getPriority() < command.getPriority())) {
            this.rightCommand = command;
        } else if ((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) && (this.leftCommand == null || command.getPriority() < this.leftCommand.getPriority())) {
            this.leftCommand = command;
        }

        if (this.commandList == null) {
            // The menu list and panel are created together on the first command, so commandPanel
            // is never null once commandList exists.
            this.commandList = new ObjectList(6, 50);
            this.commandPanel = new Container(true, StyleSheet.menuStyle);
            this.commandPanel.ownerScreen = this;
            if (this.commandPanel.properties != null) {
                this.commandPanel.applyStyle(this.commandPanel.properties);
            }

            this.commandPanel.layout |= 1024;
        }

        if (command != this.defaultCommand && command != this.backCommand) {
            if (this.commandList.contains(command)) {
                return;
            }

            // a back-type command of higher priority takes the right soft key; the previous one moves to the menu
            if ((type == Command.BACK || type == Command.CANCEL || type == Command.EXIT) && (this.backCommand == null || command.getPriority() < this.backCommand.getPriority())) {
                if (this.backCommand != null) {
                    SubMenuItem backItem = new SubMenuItem(this.backCommand, this.commandPanel, itemStyle);
                    backItem.ownerScreen = this;
                    this.commandPanel.add(backItem);
                    if (this.commandPanel.size() == 1) {
                        this.defaultCommand = this.backCommand;
                    } else {
                        this.defaultCommand = null;
                    }

                    this.commandList.add(this.backCommand);
                }

                this.backCommand = command;
                this.updateSoftKeyLabels();
                this.repaint();
                return;
            }

            SubMenuItem item = new SubMenuItem(command, this.commandPanel, itemStyle);
            item.ownerScreen = this;
            // The list stays sorted by ascending priority: a new command goes before the first
            // existing one with a larger value, and after any with an equal one. For example,
            // priorities 1 and 3 plus a new 2 insert it at index 1. A second menu command clears
            // the default command.
            if (this.commandList.size() != 0) {
                this.defaultCommand = null;
                int priority = command.getPriority();
                Command[] commands = (Command[]) this.commandList.toArray(new Command[this.commandList.size()]);
                boolean inserted = false;

                for (int index = 0; index < commands.length; ++index) {
                    Command existing = commands[index];
                    if (command == existing) {
                        return;
                    }

                    if (existing.getPriority() > priority) {
                        this.commandList.insert(index, command);
                        this.commandPanel.insert(index, item);
                        inserted = true;
                        break;
                    }
                }

                if (!inserted) {
                    this.commandList.add(command);
                    this.commandPanel.add(item);
                }
            } else {
                this.commandList.add(command);
                this.commandPanel.add(item);
                // The first menu command becomes the default command, which the left soft key
                // fires directly without opening the menu.
                this.defaultCommand = command;
            }

            this.updateSoftKeyLabels();
            this.repaint();
        }

    }

    /**
     * The commands on the menu and the soft keys go; only the back command stays.
     */
    public void clearCommands() {
        if (this.commandList != null) {
            this.commandList.clear();
            this.commandPanel.removeAll();
        }

        this.defaultCommand = null;
        this.rightCommand = null;
        // The left command survives only if it is the same object as the back command.
        if (this.leftCommand != this.backCommand) {
            this.leftCommand = null;
        }

        this.updateSoftKeyLabels();
        if (super.isShown()) {
            this.repaint();
        }

    }

    public void removeCommand(Command command) {
        if (this.rightCommand == command) {
            this.rightCommand = null;
        }

        if (this.leftCommand == command) {
            this.leftCommand = null;
        }

        // Removing the back command promotes the first BACK or CANCEL command in the menu to take
        // its place. That command is removed from the panel and the list at the same index; EXIT
        // commands are not promoted.
        if (this.backCommand == command) {
            this.backCommand = null;
            if (this.commandList != null) {
                Object[] commands = this.commandList.toArray();

                for (int index = 0; index < commands.length; ++index) {
                    Command candidate = (Command) commands[index];
                    if (candidate == null) {
                        break;
                    }

                    int type = candidate.getCommandType();
                    if (type == Command.BACK || type == Command.CANCEL) {
                        this.commandPanel.remove(index);
                        this.commandList.remove(index);
                        this.backCommand = candidate;
                        break;
                    }
                }
            }

            this.updateSoftKeyLabels();
            this.repaint();
        } else {
            if (this.commandList == null) {
                return;
            }

            int index = this.commandList.indexOf(command);
            if (index == -1) {
                return;
            }

            this.commandList.remove(index);
            // Both branches remove the panel item at the same index as the list entry; the first
            // also clears the default command.
            if (this.defaultCommand == command) {
                this.defaultCommand = null;
                this.commandPanel.remove(index);
            } else {
                this.commandPanel.remove(index);
            }

            this.updateSoftKeyLabels();
            this.repaint();
        }

    }

    /**
     * Adds each command of the item that is not already in the menu, and remembers it in
     * currentItemCommands. An item without commands clears that record instead.
     */
    public void setCurrentItem(BaseItem item) {
        this.currentItem = item;
        if (item.commandSet != null) {
            Object[] commands = item.commandSet.toArray();
            if (this.currentItemCommands == null) {
                this.currentItemCommands = new ObjectList(commands.length);
            }

            for (int index = 0; index < commands.length; ++index) {
                Command command = (Command) commands[index];
                if (command == null) {
                    break;
                }

                if (this.commandList == null || !this.commandList.contains(command)) {
                    this.addCommand(command);
                    this.currentItemCommands.add(command);
                }
            }

        } else {
            if (this.currentItemCommands != null) {
                this.currentItemCommands.clear();
            }

        }
    }

    /**
     * Removes every command that setCurrentItem recorded, not only those of this item, and clears
     * currentItem only if this item is still the current one.
     */
    public void releaseCurrentItem(BaseItem item) {
        if (item.commandSet != null && this.currentItemCommands != null) {
            Object[] commands = this.currentItemCommands.toArray();

            for (int index = 0; index < commands.length; ++index) {
                Command command = (Command) commands[index];
                if (command == null) {
                    break;
                }

                this.removeCommand(command);
            }
        }

        if (this.currentItem == item) {
            this.currentItem = null;
        }

    }

    /**
     * Closes the menu before dispatching, so the command's handler runs with command mode off;
     * exceptions from handlers are swallowed.
     */
    public void toss(Command command) {
        this.setCommandMode(false);
        if (this.commandDispatcher != null) {
            try {
                this.commandDispatcher.commandAction(command, this);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Overrides Canvas's own method, so the platform canvas stays in full-screen mode. Only the
     * drawn soft key bar and title are hidden or shown, and viewHeight switches between
     * screenHeight and softKeyY.
     */
    public void setFullScreenMode(boolean fullScreen) {
        this.showSoftKeys = !fullScreen;
        if (fullScreen) {
            this.viewHeight = this.screenHeight;
        } else {
            this.viewHeight = this.softKeyY;
        }

        this.repaint();
    }

    public void sizeChanged(int width, int height) {
        if (this.initialized) {
            // Only a real change of size redoes the layout. The title's layoutValid flag is cleared
            // first, so setStyle measures the title again during initialize.
            boolean changed = width != this.viewWidth || height != this.screenHeight;
            // The new sizes are stored before initialize, which reads the height and width from
            // the canvas again and recomputes softKeyY and viewHeight.
            if (changed) {
                this.screenHeight = height;
                this.viewHeight = height - this.softKeyBarHeight;
                this.softKeyY = this.viewHeight;
                this.viewWidth = width;
            }

            System.out.println("sizeChanged - doInit=" + changed);
            if (changed) {
                if (this.contentPanel != null) {
                    this.contentPanel.invalidateLayout();
                }

                if (this.titleBar != null) {
                    this.titleBar.layoutValid = false;
                }

                this.initialize();
            }

        }
    }

    public BaseItem getFocusedItem() {
        if (this.contentPanel != null) {
            // Without nested focus the panel's focused item is the answer. Otherwise it is the
            // first item at or after scrollIndex whose appearanceMode is not 0, falling back to
            // the focused item. Screens without a content panel report currentItem.
            if (!this.contentPanel.nestedFocus) {
                return this.contentPanel.focusedItem;
            } else {
                BaseItem[] items = this.contentPanel.getItems();

                for (int index = 0; index < items.length; ++index) {
                    if (index >= this.contentPanel.scrollIndex && items[index].appearanceMode != 0) {
                        return items[index];
                    }
                }

                return this.contentPanel.focusedItem;
            }
        } else {
            return this.currentItem;
        }
    }

    public int getFocusedIndex() {
        return this.contentPanel != null ? this.contentPanel.focusedIndex : -1;
    }

    public void setItemListener(ResultListener itemListener) {
        this.itemListener = itemListener;
    }

    /**
     * Updates may be queued from other threads. The list is made under the screen's lock and then
     * locked only around each add and remove, and the queue is drained on the animation tick
     * through update().
     */
    public void enqueueUpdate(BaseItem item) {
        // Items are queued only while an item listener is set; without one, updates are dropped.
        if (this.itemListener != null) {
            synchronized (this) {
                if (this.pendingUpdates == null) {
                    this.pendingUpdates = new ObjectList();
                }
            }

            synchronized (this.pendingUpdates) {
                this.pendingUpdates.add(item);
            }
        }

    }

    /**
     * Delivers queued items in order and reports runs of the same item once. For example, a queue
     * of a, a, b, a reports a, b, a. Each removal is locked separately, so items queued during the
     * drain are delivered in the same call.
     */
    public void flushUpdates() {
        if (this.pendingUpdates != null && this.itemListener != null) {
            BaseItem previous = null;

            while (this.pendingUpdates.size() > 0) {
                BaseItem item;
                synchronized (this.pendingUpdates) {
                    item = (BaseItem) this.pendingUpdates.remove(0);
                }

                // consecutive duplicates are reported once
                if (item != previous) {
                    this.itemListener.onDataReceived(item);
                    previous = item;
                }
            }

        }
    }

    /**
     * Routes a command to the focused item when that item owns it, otherwise down the chain of
     * selected children of a focused container. Commands that no item claims go to the listener
     * given to setCommandListener.
     */
    private class CommandDispatcher implements CommandListener {
        public CommandListener listener;

        public void commandAction(Command command, Displayable displayable) {
            BaseItem item = CanvasScreen.this.getFocusedItem();
            // If the focused item has a listener and commands but not this one, the children are
            // not searched and the command goes straight to the screen listener.
            if (item != null && item.commandListener != null && item.commandSet != null) {
                if (item.commandSet.contains(command)) {
                    item.commandListener.onCommand(command, item);
                    return;
                }
            } else if (item instanceof Container) {
                // look through the focused children for an item owning the command
                for (item = ((Container) item).getSelectedItem(); item != null; item = item instanceof Container ? ((Container) item).getSelectedItem() : null) {
                    if (item.commandListener != null && item.commandSet != null && item.commandSet.contains(command)) {
                        item.commandListener.onCommand(command, item);
                        return;
                    }
                }
            }

            if (this.listener != null) {
                this.listener.commandAction(command, displayable);
            }

        }
    }

}
