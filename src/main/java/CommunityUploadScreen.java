/*
 * Shows one entry of the current task at a time, with a header for its media and a checkbox list
 * of destinations that accept that kind of media, and lets the user step between entries and start
 * an upload. The entry index is kept in the shared context, so LEFT and RIGHT change it there and
 * then clear and rebuild every item. Firing OK or an upload command first copies the ticked boxes
 * into the destinations' published flags, then picks a screen event from the session's upload
 * checks. A timer is scheduled when the screen is shown and cancelled when it is hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

public class CommunityUploadScreen extends AbstractScreen {
    public Command cancelCommand = new Command(Translations.getString("uploadmetadata.cancel"), Command.CANCEL, 0);
    public Command uploadAllCommand = new Command(Translations.getString("uploadmetadata.uploadall"), Command.ITEM, 0);
    public Command uploadCommand = new Command(Translations.getString("uploadmetadata.upload"), Command.ITEM, 0);
    public Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 9);
    public Command exitCommand = new Command(Translations.getString("localmedia.exitcommand"), Command.ITEM, 10);
    /**
     * Compared by identity in handleKeyPress, so FIRE with this item focused starts
     * uploadSelected.
     */
    public TextItem okButton = new TextItem(null, Translations.getString("polish.command.ok"), 2);
    private ImageInfoItem albumHeader;
    public ChoiceGroup communityChoices;

    public CommunityUploadScreen(final AppContext ctx) {
        super(ctx);
        // The context's task is refreshed with false here; prepareUpload refreshes it again with
        // true once a default destination has been set.
        getContext().refreshTask(false);
    }

    public synchronized void buildLayout() {
        rebuildItems();
    }

    /**
     * The order of the calls is the order of the items on screen; the arrows come last and each is
     * left out at its end of the task list.
     */
    private void rebuildItems() {
        addTitle(Translations.getString("communities.title"), 16, false);
        addTitle(Translations.getString("communities.quickupload"), 16, true);
        addAlbumHeader();
        addItem(new TextItem(null, Translations.getString("uploadmetadata.uploadto"), 0), StyleSheet.uploadToLayout);
        addMediaItems();
        addOkButton();
        addPrevButton();
        addNextButton();
    }

    private void addOkButton() {
        addItem(okButton, StyleSheet.okLayout);
    }

    private void addMediaItems() {
        // A new group is built on every rebuild, so ticks are not carried from one entry to the
        // next but read again from each destination's published flag.
        communityChoices = new ChoiceGroup(null, 1);
        for (int i = 0; i < getContext().getSession().getDestinationCount(); i++) {
            // && binds tighter than ||: a destination is listed if a marked video exists and it
            // takes videos, or a marked photo exists and it takes photos.
            if (getContext().getLocalMedia().hasSelectedVideo() && getContext().getSession().getDestination(i).hasVideo() ||
                    getContext().getLocalMedia().hasSelectedPhoto() && getContext().getSession().getDestination(i).hasPhoto()) {
                // The checkbox wraps the destination, which applyCheckedSelections later reaches
                // again through getSetting.
                ChoiceElement item = new CheckBoxItem(getContext().getSession(), getContext().getSession().getDestination(i));
                communityChoices.addItemWithStyle(item, StyleSheet.itemLayout);
                item.setSelected(getContext().getSession().getDestination(i).isPublished());
            }
        }
        addItem(communityChoices);
    }

    public void addNextButton() {
        // With three entries, index 2 gives 2 >= 3 - 1, so the last entry has no right arrow; with
        // a single entry neither arrow is added.
        if (getCurrentIndex() >= getContext().getCurrentTask().size() - 1) {
            return;
        }
        addItem(Graphics.RIGHT, new ImageItem(null, ResourceImageCache.loadImage("/rightbutton.png"), Item.LAYOUT_RIGHT,
                null, 0), StyleSheet.nextLayout);
    }

    public void addPrevButton() {
        // The first entry gets no left arrow.
        if (getCurrentIndex() == 0) {
            return;
        }
        addItem(Graphics.LEFT, new ImageItem(null, ResourceImageCache.loadImage("/leftbutton.png"), Item.LAYOUT_LEFT,
                null, 0), StyleSheet.prevLayout);

    }

    private void addAlbumHeader() {
        // Kept in a field so handleKeyPress can tell by identity when the header has focus.
        albumHeader = new ImageInfoItem(getSelectedAlbum().getMedia());
        addItem(albumHeader, StyleSheet.albumLayout);
    }

    private MediaEntry getSelectedAlbum() {
        return getContext().getCurrentTask().get(getCurrentIndex());
    }

    public void buildMenu() {
        addCommand(cancelCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
    }


    public boolean handleKeyPress(final int keyCode, final int gameAction) {
        // Focus is read before the repaint; the header test below reads it again.
        BaseItem current = getFocusedItem();
        if (gameAction == Canvas.FIRE) {
            repaint();
        }
        if (gameAction == Canvas.FIRE && current == okButton) {
            uploadSelected();
        }
        // FIRE on the header makes this media the current local item, then dispatches event 12 for
        // a video and 11 otherwise.
        if (gameAction == Canvas.FIRE && getFocusedItem() == albumHeader) {
            getContext().getLocalMedia().setCurrentItem(getSelectedAlbum().getMedia());
            if (getSelectedAlbum().getMedia().isVideo()) {
                dispatch(new ScreenEvent(12));
            } else {
                dispatch(new ScreenEvent(11));
            }
        }
        // Both arrow branches return true so the base screen does not also act on the key; at
        // either end of the list the key falls through to it.
        if (gameAction == Canvas.LEFT && getCurrentIndex() > 0) {
            setCurrentIndex(getCurrentIndex() - 1);
            clearItems();
            rebuildItems();
            return true;
        }
        if (gameAction == Canvas.RIGHT && getCurrentIndex() < getContext().getCurrentTask().size() - 1) {
            setCurrentIndex(getCurrentIndex() + 1);
            clearItems();
            rebuildItems();
            return true;
        }
        // FIRE on the OK button or the header does not return early, so it also reaches the base
        // handler.
        return super.handleKeyPress(keyCode, gameAction);
    }

    private void applyCheckedSelections() {
        // Only what is ticked on the screen now is chosen; an earlier choice is cleared first.
        getContext().getSession().clearSelection();
        // Boxes left unticked stay unpublished, because the selection was just cleared.
        for (int i = 0; i < communityChoices.size(); i++) {
            if (communityChoices.isItemSelected(i)) {
                CheckBoxItem c = (CheckBoxItem) communityChoices.getItem(i);
                c.getSetting().setPublished(true);
            }
        }
    }

    public void commandAction(final Command command, final Displayable displayable) {
        if (command == cancelCommand) {
            dispatch(new ScreenEvent(3));
        }
        if (command == uploadCommand || command == uploadAllCommand) {
            uploadSelected();
        }
        if (command == helpCommand) {
            openHelp(Translations.getString("community.help.quickuploadselect"));
        }
        if (command == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }

    /**
     * If canUpload accepts the filtered destinations: a nonempty list prepares the upload and
     * dispatches 9, an empty one dispatches 10. Otherwise canUploadAny chooses between 29 and
     * preparing the upload then dispatching 30.
     */
    private void uploadSelected() {
        applyCheckedSelections();
        if (getContext().getLocalMedia().canUpload(getContext().getSession().getFilteredDestinations())) {
            if (getContext().getSession().getFilteredDestinations().size() > 0) {
                prepareUpload();
                dispatch(new ScreenEvent(9));
            } else {
                dispatch(new ScreenEvent(10));
            }
        } else {
            if (!getContext().getLocalMedia().canUploadAny(getContext().getSession().getFilteredDestinations())) {
                dispatch(new ScreenEvent(29));
            } else {
                prepareUpload();
                dispatch(new ScreenEvent(30));
            }
        }
    }

    private void prepareUpload() {
        // The first filtered destination becomes the session default before the task is refreshed.
        getContext().getSession().setDefaultDestination(getContext().getSession().getFilteredDestinations().getTarget(0));
        getContext().refreshTask(true);
    }

    public void onDisplayed() {
        scheduleRefresh();
    }

    public void onHide() {
        cancelTimer();
    }

    public int getCurrentIndex() {
        // The index lives in the context, so it survives clearing and rebuilding this screen's
        // items.
        return getContext().getEntryIndex();
    }

    public void setCurrentIndex(final int currentIndex) {
        getContext().setEntryIndex(currentIndex);
    }
}
