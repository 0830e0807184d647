/*
 * Shows one page of the current destination's online gallery as a grid of thumbnails, or a
 * progress indicator and loading text while the destination's navigator is not yet valid. Every
 * rebuild goes through updateSelection, which clears the screen, adds the two titles and then
 * either the page label and grid or the loading state. The page number lives in the navigator's
 * SelectionModel and the page's items come from the browse controller, so both are read from the
 * session on each call rather than kept here. Commands and keys hand navigation on as ScreenEvent
 * codes, and the exiting flag set by markExiting stops refresh work from dispatching a rebuild
 * once the screen is leaving.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public class OnlineMediaScreen extends PagedGridScreen {
    public static String screenId = "COMMUNITY_ONLINE_IMAGES";
    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);
    /**
     * Home and back share the BACK type; updateCommands keeps only one of them on the screen, home
     * at the browse root and back anywhere below it.
     */
    private Command homeCommand = new Command(Translations.getString("localmedia.home"), Command.BACK, 0);
    private Command refreshCommand = new Command(Translations.getString("communityonline.refresh"), Command.ITEM, 0);
    private Command viewCommand = new Command(Translations.getString("localmedia.viewcommand"), Command.ITEM, 0);
    private Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 0);
    private Command exitCommand = new Command(Translations.getString("communities.exit"), Command.EXIT, 10);
    /**
     * Added by buildMenu only when the destination supports delete; afterwards updateDeleteCommand
     * drops it while a folder is focused and restores it for an image.
     */
    private Command deleteCommand = new Command(Translations.getString("polish.command.delete"), Command.EXIT, 0);
    private Command logoutCommand = new Command("Log-out", Command.ITEM, 8);

    /**
     * Set only by markExiting and never set back to false in this class, so once the screen hides
     * or leaves, refresh and the refresh thread stop dispatching rebuilds.
     */
    private boolean exiting;
    private int selectedIndex = 0;

    public OnlineMediaScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        updateSelection();
    }

    /**
     * clearItems must come first, otherwise each rebuild would append a second set of titles and
     * cells; the logged-out flag of the destination is cleared on every rebuild.
     */
    public void updateSelection() {
        clearItems();
        addTitle(Translations.getString("communityonline.localimages"), 16, false);
        addTitle(Translations.getString("communityonline.onlineimages"), 16, true);
        populateItems();
        getContext().getSession().getCurrentDestination().setLoggedOut(false);
    }

    private void populateItems() {
        if (hasOnlineImages()) {
            addPageLabel();
            buildGrid();
        } else showLoadingState();
    }

    private boolean hasOnlineImages() {
        return getContext().getSession().getCurrentDestination().getNavigator().isValid();
    }

    private void showLoadingState() {
        addItem(ProgressAnimation.getProgressIndicator(), StyleSheet.ICON_LAYOUT);
        addItem(new TextItem(null, Translations.getString("loading.loading")), StyleSheet.LOADING_TEXT_LAYOUT);
    }

    public void onDisplayed() {
        scheduleRefresh();
    }

    public void onHide() {
        markExiting();
    }

    /**
     * The navigator refresh can take a while, so exiting is checked again after it: a screen
     * hidden during the call must not dispatch code 7. If the images are already valid, a repaint
     * is enough.
     */
    public void refresh() {
        if (isExiting())
            return;
        if (!hasOnlineImages()) {
            getContext().getSession().getCurrentDestination().getNavigator().refresh();
            if (isExiting())
                return;
            migrateDown();
        } else
            repaint();
    }

    /**
     * Pulls the page back by one when it is past the end, e.g. page index 3 with 3 pages becomes
     * 2; with 0 pages, index 0 stays 0. Code 7 then rebuilds the screen.
     */
    public void migrateDown() {
        if (currentPageIndex() >= pageCount())
            setCurrentPage(currentPageIndex() == 0 ? 0 : currentPageIndex() - 1);
        dispatch(new ScreenEvent(7));
    }

    private boolean isExiting() {
        return exiting;
    }

    /**
     * Cancelling the timer here keeps further scheduled refreshes from running after the screen is
     * left.
     */
    private void markExiting() {
        exiting = true;
        cancelTimer();
    }

    /**
     * The grid is replaced on every call, with one MediaThumbnailItem per item of the current
     * page; clampFocus runs after the cells are added so the focus fits the new cell count before
     * the grid joins the screen.
     */
    public void buildGrid() {
        updatePrevButton();
        updateNextButton();
        grid = new Container(true, StyleSheet.GRID_STYLE);
        GalleryItem[] items = getContext().getBrowseController().getPageItems(currentPageIndex());
        for (int i = 0; i < items.length; i++) {
            MediaThumbnailItem entry = new MediaThumbnailItem(items[i]);
            grid.add(entry, StyleSheet.ITEM_LAYOUT);
        }
        clampFocus();
        addItem(grid);
    }

    /**
     * The count reported by the browse controller serves as the number of pages for the paging and
     * for migrateDown.
     */
    public int pageCount() {
        return getContext().getBrowseController().count();
    }

    /**
     * Each command is tested by its own if rather than else-if; since every Command is a distinct
     * object, at most one branch runs per call.
     */
    public void commandAction(Command c, Displayable s) {
        if (c == exitCommand) {
            markExiting();
            dispatch(new ScreenEvent(1));
        }
        // At the root, back leaves for the communities screen; below it, the browse controller's
        // selection is cleared, the page redrawn and back/home swapped to match the new level.
        if (c == backCommand || c == homeCommand) {
            if (getContext().getBrowseController().isAtRoot()) {
                markExiting();
                openCommunities();
            } else {
                getContext().getBrowseController().clearSelection();
                refreshPage();
                updateCommands();
            }
        }
        // The refresh runs on its own thread so the UI thread is not blocked. Code 7 then rebuilds
        // the screen with the new items, unless the screen is leaving by then.
        if (c == refreshCommand && hasOnlineImages())
            new Thread(new Runnable() {
                // Keeps the enclosing screen so run can call its private isExiting and dispatch.
                private final OnlineMediaScreen screen;

                {
                    this.screen = OnlineMediaScreen.this;
                }

                public void run() {
                    screen.getContext().getBrowseController().refresh();
                    if (!screen.isExiting())
                        screen.dispatch(new ScreenEvent(7));
                }
            }).start();
        // View needs a built grid with a focused cell; while loading, grid may still be null.
        if (c == viewCommand && grid != null && grid.getSelectedItem() != null)
            viewSelectedImage();
        if (c == helpCommand) {
            markExiting();
            openHelp(Translations.getString("community.help.myonline"));
        }
        // Delete needs a selected cell; with none (an empty page, or still loading) it does nothing.
        if (c == deleteCommand && grid.getSelectedItem() != null) {
            markExiting();
            // The cast holds because buildGrid puts only MediaThumbnailItem cells into the grid.
            GalleryItem item = ((MediaThumbnailItem) grid.getSelectedItem()).getGalleryItem();
            getContext().getBrowseController().selectItem(item);
            dispatch(new ScreenEvent(27));
        }
        // With uploads pending the user is asked to confirm first, and the "logout" action makes
        // the yes answer log out in MyCommunities.
        if (c == logoutCommand)
            if (hasPendingUploads()) {
                ConfirmDialog cDialog = new ConfirmDialog(MyCommunities.MODE_YES_NO, Translations.getString("communitylogout.warning"), "logout");
                dispatch(new ScreenEvent(39, cDialog));
            } else
                logout();
    }

    private void openCommunities() {
        dispatch(new ScreenEvent(2));
    }

    /**
     * Callers check for a focused cell first; the item is stored in the browse controller before
     * code 19 is dispatched.
     */
    private void viewSelectedImage() {
        GalleryItem item = ((MediaThumbnailItem) grid.getSelectedItem()).getGalleryItem();
        getContext().getBrowseController().selectItem(item);
        dispatch(new ScreenEvent(19));
    }

    /**
     * Fire opens the selected folder, resetting to page 0, or views the selected image, if a
     * cell is selected. The delete command is updated only for other actions.
     */
    public boolean handleKeyPress(int keyCode, int action) {
        if (action == Canvas.FIRE) {
            GalleryItem item = getSelectedItem();
            // getSelectedItem never returns null, so isFolder is safe to ask even on an empty
            // page.
            if (item.isFolder()) {
                getContext().getBrowseController().selectItem(item);
                resetSelection();
                refreshPage();
                updateCommands();
            } else if (grid.getSelectedItem() != null) viewSelectedImage();
        }
        // The key is still passed to the superclass after FIRE, so its own focus and paging
        // handling runs as well.
        boolean result = super.handleKeyPress(keyCode, action);
        if (action != Canvas.FIRE)
            updateDeleteCommand();
        return result;
    }

    /**
     * Does nothing unless the destination supports delete, so the command never appears where
     * delete is unavailable.
     */
    private void updateDeleteCommand() {
        if (canDelete())
            if (getSelectedItem().isFolder())
                removeCommand(deleteCommand);
            else
                addCommand(deleteCommand);
    }

    /**
     * Both back and home are removed before one is added, which keeps exactly one of them and
     * avoids duplicates; view is likewise removed and re-added only for a non-empty grid whose
     * focused cell is not a folder.
     */
    private void updateCommands() {
        if (getContext().getBrowseController().isAtRoot()) {
            removeCommand(backCommand);
            removeCommand(homeCommand);
            addCommand(homeCommand);
        } else {
            removeCommand(backCommand);
            removeCommand(homeCommand);
            addCommand(backCommand);
        }
        removeCommand(viewCommand);
        if (grid != null && grid.size() > 0 && !getSelectedItem().isFolder())
            addCommand(viewCommand);
        if (hasOnlineImages())
            addCommand(refreshCommand);
        if (!getContext().getSession().getCurrentDestination().isAnonymous())
            addCommand(logoutCommand);
    }

    /**
     * Moving past the top edge leaves the screen with code 5, marking it as exiting first.
     */
    public void onTopEdge() {
        markExiting();
        dispatch(new ScreenEvent(5));
    }

    /**
     * Opening a folder starts it at its first page.
     */
    private void resetSelection() {
        setCurrentPage(0);
    }

    private GalleryItem getSelectedItem() {
        BaseItem item = grid.getSelectedItem();
        // With no selection a BlankGalleryItem stands in, so callers can ask isFolder without a null
        // check.
        return item == null ? new BlankGalleryItem() : ((MediaThumbnailItem) item).getGalleryItem();
    }

    /**
     * updateCommands runs first so back/home, view, refresh and logout match the current level
     * before help, exit and delete are added.
     */
    public void buildMenu() {
        updateCommands();
        addCommand(helpCommand);
        addCommand(exitCommand);
        if (canDelete())
            addCommand(deleteCommand);

    }

    private boolean canDelete() {
        return getContext().getSession().getCurrentDestination().supportsDelete();
    }

    public int currentPageIndex() {
        return getSelectionModel().getPage();
    }

    public void setCurrentPage(int i) {
        getSelectionModel().setPage(i);
    }

    /**
     * Read from the session on every call, so the page follows whichever destination is current
     * and is kept when the screen is rebuilt.
     */
    public SelectionModel getSelectionModel() {
        return getContext().getSession().getCurrentDestination().getNavigator().getSelectionModel();
    }

    /**
     * The arrow images come through ResourceImageCache, so repeated rebuilds reuse the same Image.
     */
    public void showNextButton() {
        addItem(Graphics.RIGHT, new ImageItem(null, ResourceImageCache.loadImage("/rightbutton.png"), Item.LAYOUT_RIGHT, null, 0), StyleSheet.RIGHT_BUTTON_LAYOUT);
    }

    public void showPrevButton() {
        addItem(Graphics.LEFT, new ImageItem(null, ResourceImageCache.loadImage("/leftbutton.png"), Item.LAYOUT_LEFT, null, 0), StyleSheet.LEFT_BUTTON_LAYOUT);
    }

    /**
     * The page is refreshed before the superclass is told the screen is shown.
     */
    public void showNotify() {
        refreshPage();
        super.showNotify();
    }

}
