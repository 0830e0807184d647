import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Grid of local media for the current community, with a menu rebuilt from the focused item and the
 * community state.
 */
public class LocalMediaScreen extends PagedGridScreen {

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

    public LocalMediaScreen(AppContext cxt) {
        super(cxt);
    }

    public synchronized void buildLayout() {

        buildTabs();
        
        // Refresh the list
        scheduleRefresh();
    }

    public void onHide() {
        cancelTimer();
    }

    public FileItemView createMediaView(MediaItem item) {
        // Mark and upload state is looked up under the current community's name, so the same item
        // can show different states in different communities.
        return new FileItemView(item) {
            
            public boolean isMarked() {
                return item.isMarkedFor(settingsOf(LocalMediaScreen.this).getName());
            }
            
            public boolean isUploading() {
                return item.isUploadingFor(settingsOf(LocalMediaScreen.this).getName());
            }
        };
    }

    public void buildTabs() {
        // Add the title
        showHeader();
        addTitle(Translations.getString("localmedia.localimages"), 16, true);
        addPageLabel();
        addPageControls();
        
            if (hasOnlineImages()) {
                addTitle(Translations.getString("localmedia.onlineimages"), 32, false);
            }

    }

    private boolean hasOnlineImages() {
        return getMediaState().isBatch();
    }

    /**
     * With no downloader properties, only home, help and exit are offered. Any Throwable below is
     * swallowed, leaving whatever commands were added before it.
     */
    public void buildMenu() {
        try {
        if (getContext().getDownloader().getAllProperties().size() == 0) {
            addCommand(homeCommand);
            addCommand(helpCommand);
            addCommand(exitCommand);
            return;
        }

        addCommand(homeCommand);

        Vector subItems = ((FileItemView) getFocusedGridItem()).getItem().getSubItems();

        // The NullToggle entry is the last grid option, so it never offers upload or view.
        if (!(getFocusedGridItem() instanceof NullToggle)) { 	// normal item, not the last option
        	if (canUpload() && !((FileItemView) getFocusedGridItem()).isUploading() && subItems.size()==0) {
       	        addCommand(uploadCommand);
        	}
        }

        if (grid.getCount() > 0 && (!((FileItemView) getFocusedGridItem()).isUploading() && subItems.size()==0)) { 	// offer mark/unmark if there are rows in the grid

            if (getFocusedGridItem().isChecked() && canUpload()) {
                addCommand(unmarkCommand);
            } else {
                addCommand(markCommand);
            }
        }

        if(isOnline()) {
            addCommand(cancelCommand);
        }

        if (!(getFocusedGridItem() instanceof NullToggle)) { // normal item, not the last option    	
        	addCommand(viewCommand);
        }

        // Mark-all is offered only when neither enable-all nor disable-all applies to the
        // community.
        if (grid.getCount() > 0 && !getContext().getDownloader().canEnableAll(getMediaState()) && canUpload() && !getContext().getDownloader().canDisableAll(getMediaState())) { // offer mark/unmark all if there are rows in the grid
        	addCommand(markAllCommand);
        }

        if (grid.getCount() > 0 && getContext().getDownloader().hasActiveProperty() && canUpload() && !getContext().getDownloader().canDisableAll(getMediaState())) { // offer mark/unmark all if there are rows in the grid
        	addCommand(unmarkAllCommand);
        }
        
        if(getContext().getSession().getCurrentCommunity().isReady() && !getContext().getSession().getCurrentCommunity().isShareable()) {
            addCommand(logoutCommand);
        }
        
        addCommand(helpCommand);
        addCommand(exitCommand);
        } catch(Throwable t) {
            
        }
    }

    private boolean canUpload() {
        return getMediaState().isUpload();
    }

    public void commandAction(Command c,Displayable d) {
        
    	if(c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }

        // Clears all marks before leaving the screen.
        if (c == homeCommand) {
            getContext().getDownloader().disableAll();
            dispatch(new ScreenEvent(2));
        }
        
        if(c == uploadCommand) {
        	// When the built collection is empty, the selected item is enabled first so the upload
        	// has something to send.
        	if (!currentIndex())
        		((UploadOptions) grid.getSelectedItem()).setEnabled(true);
            
            finishUpload();
        }

        if(c == viewCommand) {
            MediaItem item = ((ItemProvider) grid.getSelectedItem()).getItem();
            getContext().getDownloader().setSelected(item);
            if(item.isVideo()) {
                dispatch(new ScreenEvent(12));
            } else {
                dispatch(new ScreenEvent(11));
            }
        }

        if (c == markCommand) {
            getFocusedGridItem().setChecked(true);
        }

        if (c == unmarkCommand) {
            getFocusedGridItem().setChecked(false);
        }

        if (c == markAllCommand) {
            getContext().getDownloader().enableAll();
        }

        if (c == unmarkAllCommand) {
        	getContext().getDownloader().disableAll();
        }

        if(c == cancelCommand) {
            getContext().getTaskQueue().cancel();
        }
        
        if (c == helpCommand) {
            navigateTo(Translations.getString("community.help.uploadsinprogress"));
        }
        
        // While online, logout waits for confirmation through a dialog. Offline, it happens at
        // once.
        if(c == logoutCommand) {
            if(isOnline()) {
                ConfirmDialog dialog = new ConfirmDialog(MyCommunities.dialogTitle,Translations.getString("communitylogout.warning"),"logout");
                dispatch(new ScreenEvent(39,dialog));
            } else {
                logout();
            }
        }
    }

    /**
     * Removes upload and mark commands so they cannot be triggered again while the upload task
     * starts.
     */
    private void finishUpload() {
        
        getContext().refreshTask(true);
        removeCommand(uploadCommand);
        removeCommand(markCommand);
        removeCommand(unmarkCommand);
        dispatch(new ScreenEvent(9));
    }

    // true when the collection built for the current community is not empty
    private boolean currentIndex() {
        MarkRequest request = new MarkRequest();
        request.setEntry(getMediaState());
        return (getContext().getDownloader().buildCollection(request,true).size() > 0);
    }

    private CommunityEntry getMediaState() {
        return getContext().getSession().getCurrentCommunity();
    }

    /**
     * Routing order: ready and dirty wins, then visible and unlocked, else the fallback event.
     * Nothing is routed without online images.
     */
    public void routeByState() {
        if (!hasOnlineImages())
            return;

        if (getMediaState().isReady() && getMediaState().isDirty())
            dispatch(new ScreenEvent(7));
        else
        if (getMediaState().isVisible() && !getMediaState().isLocked())
            dispatch(new ScreenEvent(17));
        else
            dispatch(new ScreenEvent(16));

    }

    public SelectionModel getSelection() {
        return getContext().getDownloader().getDefaults();
    }
    
    public void refresh() {
        if(!getContext().getTaskQueue().isEmpty()) {
            removeCommand(cancelCommand);
        }

        super.refresh();
    }

    public static CommunityEntry settingsOf(LocalMediaScreen screen) {
        return screen.getMediaState();
    }
}
