/*
 * Shows the local media as a paged grid for the session's current destination, with commands for
 * marking, uploading, viewing and moving between screens. buildLayout fills the screen through
 * updateSelection and then schedules a refresh, which onHide cancels. buildMenu picks commands
 * from the focused toggle, the grid size and what the destination supports, and commandAction
 * turns each into a state change or a ScreenEvent code. Marks and upload state are read per
 * destination id.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class CommunityLocalMediaScreen extends PagedGridScreen {

    private Command homeCommand = new Command(Translations.getString("localmedia.home"),Command.BACK,1);
    private Command uploadCommand = new Command(Translations.getString("localmedia.upload"),Command.ITEM,0);
    private Command cancelCommand = new Command(Translations.getString("localmedia.cancel"),Command.ITEM,1);
    private Command viewCommand = new Command(Translations.getString("localmedia.viewcommand"),Command.ITEM,0);
    private Command markCommand = new Command(Translations.getString("mediaitem.mark"), Command.ITEM, 1);
    private Command unmarkCommand = new Command(Translations.getString("mediaitem.unmark"), Command.ITEM, 1);
    private Command markAllCommand = new Command(Translations.getString("localmedia.markallcommand"), Command.ITEM, 1);
    private Command unmarkAllCommand = new Command(Translations.getString("localmedia.unmarkallcommand"), Command.ITEM, 1);
    private Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 1);
    private Command exitCommand = new Command(Translations.getString("communities.exit"),Command.EXIT, 10);
    private Command logoutCommand = new Command("Log-out", Command.ITEM, 8);

    public CommunityLocalMediaScreen(AppContext cxt) {
        super(cxt);
    }

    public synchronized void buildLayout() {

        updateSelection();
        
        // Refresh the list
        scheduleRefresh();
    }

    public void onHide() {
        cancelTimer();
    }

    /**
     * The view looks the destination up on every call instead of keeping it, so its marked and
     * uploading flags follow whichever destination is current when they are asked for.
     */
    public FileItemView createItemView(final MediaItem item) {
        return new FileItemView(item) {
            
            public boolean isMarked() {
                return item.isMarkedFor(communityOf(CommunityLocalMediaScreen.this).getId());
            }
            
            public boolean isUploading() {
                return item.isUploadingFor(communityOf(CommunityLocalMediaScreen.this).getId());
            }
        };
    }

    public void updateSelection() {
        // Add the title
        showHeader();
        addTitle(Translations.getString("localmedia.localimages"), 16, true);
        addPageLabel();
        buildGrid();
        
            // The online images title follows the grid only for destinations that support
            // browsing; onBottomEdge uses the same test before routing.
            if (hasOnlineImages()) {
                addTitle(Translations.getString("localmedia.onlineimages"), 32, false);
            }

    }

    private boolean hasOnlineImages() {
        return getActiveCommunity().supportsBrowse();
    }

    /**
     * With no local media properties, only home, help and exit are offered. Any Throwable below is
     * swallowed, leaving whatever commands were added before it.
     */
    public void buildMenu() {
        try {
        if (getContext().getLocalMedia().getItems().size() == 0) {
            addCommand(homeCommand);
            addCommand(helpCommand);
            addCommand(exitCommand);
            return;
        }

        // Home is added first and help and exit last, so the other commands fall between them.
        addCommand(homeCommand);

        Vector subItems = ((FileItemView) getUploadOptions()).getItem().getPendingIds();

        if (!(getUploadOptions() instanceof NullToggle)) { 	// normal item, not the last option
        	// Upload is offered only for a real item of a destination that supports upload, while
        	// that item is neither uploading nor holding pending ids.
        	if (canUpload() && !((FileItemView) getUploadOptions()).isUploading() && subItems.size()==0) {
       	        addCommand(uploadCommand);
        	}
        }

        // Mark or unmark, whichever fits the toggle's checked state, needs rows in the grid and
        // the same idle item.
        if (grid.size() > 0 && (!((FileItemView) getUploadOptions()).isUploading() && subItems.size()==0)) { 	// offer mark/unmark if there are rows in the grid

            if (getUploadOptions().isChecked()) {
                addCommand(unmarkCommand);
            } else {
                addCommand(markCommand);
            }
        }

        if(hasPendingUploads()) {
            addCommand(cancelCommand);
        }

        if (!(getUploadOptions() instanceof NullToggle)) { // normal item, not the last option    	
        	addCommand(viewCommand);
        }

        // Mark all needs something left to mark, upload support and no work in progress for this
        // destination; unmark all needs any marked item, since hasMarkedItems takes no
        // destination.
        if (grid.size() > 0 && !getContext().getLocalMedia().isAllMarked(getActiveCommunity()) && canUpload() && !getContext().getLocalMedia().isBusy(getActiveCommunity())) { // offer mark/unmark all if there are rows in the grid
        	addCommand(markAllCommand);
        }

        if (grid.size() > 0 && getContext().getLocalMedia().hasMarkedItems() && canUpload() && !getContext().getLocalMedia().isBusy(getActiveCommunity())) { // offer mark/unmark all if there are rows in the grid
        	addCommand(unmarkAllCommand);
        }
        
        // Logout appears only for a destination that is ready and not anonymous.
        if(getContext().getSession().getCurrentDestination().isReady() && !getContext().getSession().getCurrentDestination().isAnonymous()) {
            addCommand(logoutCommand);
        }
        
        addCommand(helpCommand);
        addCommand(exitCommand);
        } catch(Throwable t) {
            
        }
    }

    private boolean canUpload() {
        return getActiveCommunity().supportsUpload();
    }

    public void commandAction(Command c,Displayable d) {
        
    	if(c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }

        if (c == homeCommand) {
            // Marks are cleared before going home, so none remain once the screen is left that
            // way.
            getContext().getLocalMedia().unmarkAll();
            dispatch(new ScreenEvent(2));
        }
        
        if(c == uploadCommand) {
        	// With nothing marked for this destination, the focused item is marked first, so the
        	// upload has at least that item.
        	if (!hasItemsForCommunity())
        		((UploadOptions) grid.getSelectedItem()).setChecked(true);
            
            finishUpload();
        }

        if(c == viewCommand) {
            MediaItem item = ((ItemProvider) grid.getSelectedItem()).getItem();
            // The current item is set before dispatching, and the event code picks the viewer: 12
            // for a video, 11 for anything else.
            getContext().getLocalMedia().setCurrentItem(item);
            if(item.isVideo()) {
                dispatch(new ScreenEvent(12));
            } else {
                dispatch(new ScreenEvent(11));
            }
        }

        if (c == markCommand) {
            getUploadOptions().setChecked(true);
        }

        if (c == unmarkCommand) {
            getUploadOptions().setChecked(false);
        }

        if (c == markAllCommand) {
            getContext().getLocalMedia().markAll();
        }

        if (c == unmarkAllCommand) {
        	getContext().getLocalMedia().unmarkAll();
        }

        if(c == cancelCommand) {
            // Cancel stops every queued task, not only this destination's uploads.
            getContext().getTaskQueue().cancelAll();
        }
        
        if (c == helpCommand) {
            openHelp(Translations.getString("community.help.uploadsinprogress"));
        }
        
        // While uploads are pending, logout waits for confirmation through a dialog. Otherwise it
        // happens at once.
        if(c == logoutCommand) {
            if(hasPendingUploads()) {
                ConfirmDialog dialog = new ConfirmDialog(MyCommunities.MODE_YES_NO,Translations.getString("communitylogout.warning"),"logout");
                dispatch(new ScreenEvent(39,dialog));
            } else {
                logout();
            }
        }
    }

    private void finishUpload() {
        
        // Removing upload, mark and unmark keeps them from being chosen again until the menu is
        // rebuilt.
        getContext().refreshTask(true);
        removeCommand(uploadCommand);
        removeCommand(markCommand);
        removeCommand(unmarkCommand);
        dispatch(new ScreenEvent(9));
    }

    // true when the collection built for the current community is not empty
    private boolean hasItemsForCommunity() {
        MarkRequest request = new MarkRequest();
        // The request targets only the current destination, so marks made for other destinations
        // do not count.
        request.addTarget(getActiveCommunity());
        return (getContext().getLocalMedia().buildCollection(request,true).size() > 0);
    }

    private CommunityEntry getActiveCommunity() {
        return getContext().getSession().getCurrentDestination();
    }

    /**
     * Routing order: ready and dirty wins, then authenticated and not logged out, else the fallback.
     * Nothing is routed without online images.
     */
    public void onBottomEdge() {
        if (!hasOnlineImages())
            return;

        if (getActiveCommunity().isReady() && getActiveCommunity().isDirty())
            dispatch(new ScreenEvent(7));
        else
        if (getActiveCommunity().isAuthenticated() && !getActiveCommunity().isLoggedOut())
            dispatch(new ScreenEvent(17));
        else
            dispatch(new ScreenEvent(16));

    }

    public SelectionModel getSelectionModel() {
        return getContext().getLocalMedia().getGridSelection();
    }
    
    public void refresh() {
        // Cancel is dropped once the task queue has no pending work, before the superclass refresh
        // runs.
        if(!getContext().getTaskQueue().hasPendingWork()) {
            removeCommand(cancelCommand);
        }

        super.refresh();
    }

    /**
     * Static accessor the item views use to read this screen's current destination.
     */
    public static CommunityEntry communityOf(CommunityLocalMediaScreen screen) {
        return screen.getActiveCommunity();
    }
}
