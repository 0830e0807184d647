/*
 * Edits the metadata of one media entry in the current upload task and pages between entries with
 * the left and right keys. buildItems lays out headers, a summary of the media, an upload button,
 * a labelled editor per field, a user name line and arrow images. Each editor is recorded in
 * metadataEditors so that saveAll can commit all of them. Upload commands and FIRE on the upload
 * item lead to startUpload, which saves, then submits the task or dispatches an event that depends
 * on the destination's state. The page index is kept in the context.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;

/**
 * Registers itself as item listener, so an editor that reports data is committed at once through
 * onDataReceived.
 */
public class UploadMetadataScreen extends AbstractScreen implements ResultListener {
    public Command cancelCommand;
    public Command uploadCommand;
    public Command uploadAllCommand;
    public Command tagManageCommand;
    public Command helpCommand;
    public Command exitCommand;
    private Command logoutCommand;
    public TextItem uploadItem;
    /**
     * Editors for the page being shown, in field order; resetEditors replaces the vector when the
     * page changes.
     */
    public Vector metadataEditors;
    public ImageInfoItem uploadSummary;
    /**
     * Set when a field named tags exists; openTagManager reads its text.
     */
    private CommitTextField tagsEditor;

    public UploadMetadataScreen(AppContext context) {
        super(context);
        cancelCommand = new Command(Translations.getString("uploadmetadata.cancel"), Command.CANCEL, 0);
        uploadCommand = new Command(Translations.getString("uploadmetadata.upload"), Command.ITEM, 0);
        uploadAllCommand = new Command(Translations.getString("uploadmetadata.uploadall"), Command.ITEM, 0);
        tagManageCommand = new Command(Translations.getString("settings.tagmanage"), Command.SCREEN, 1);
        helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.SCREEN, 1);
        exitCommand = new Command(Translations.getString("exitscreen.title"), Command.ITEM, 10);
        // This label is not looked up through Translations, unlike every other command here.
        logoutCommand = new Command("Log-out", Command.ITEM, 8);
        uploadItem = new TextItem(null, Translations.getString("uploadmetadata.upload"), 2);
        metadataEditors = new Vector();
        setItemListener(this);
    }

    public synchronized void buildLayout() {
        buildItems();
    }

    /**
     * Appends the items in display order. Paging also calls it, after resetEditors has cleared the
     * items.
     */
    private void buildItems() {
        addHeaderItems();
        addUploadSummary();
        addUploadItem();
        addMetadataItems();
        addUserNameItem();
        addPrevButton();
        addNextButton();
    }

    private void addUserNameItem() {
        append(new TextItem(null, getDisplayName(), 0), StyleSheet.userNameStyle);
    }

    /**
     * In community mode this is the default destination's caption; otherwise it is the current
     * destination's caption.
     */
    private String getDisplayName() {
        return isCommunityMode() ? getContext().getSession().getDefaultDestination().getCaption() : getActiveCommunity().getCaption();
    }

    private void addHeaderItems() {
        if (isCommunityMode()) {
            addTitle(Translations.getString("communities.title"), 16, false);
            addTitle(Translations.getString("communities.quickupload"), 16, true);
        } else {
            showHeader();
            addTitle(Translations.getString("localmedia.localimages"), 16, true);
            if (hasOnlineImages()) {
                addTitle(Translations.getString("localmedia.onlineimages"), 32, false);
            }
        }
    }

    private boolean hasOnlineImages() {
        return getActiveCommunity().supportsBrowse();
    }

    /**
     * Community mode here is exactly the context's offline state.
     */
    private boolean isCommunityMode() {
        return getContext().isOffline();
    }

    private void addMetadataItems() {
        // Each field produces a label item followed by its editor, and each editor is also
        // recorded for saving.
        FieldList fields = getCurrentAlbum().getMetadata();
        for (int i = 0; i < fields.count(); i++) {
            ChoiceItem field = fields.getItem(i);
            // The field named "tags" gets a text editor filled through TagHistory, and only that
            // field adds the tag-manage command.
            if (field.getTitle().equals("tags")) {
                CommitTextField editor = new CommitTextField(field);
                String tagsString = readFieldValue(field);
                DebugLog.log("tagsString = " + tagsString);
                editor.setText(tagsString);
                addEditor(editor);
                append(new TextItem(null, field.getDefaultLabel(), 0), StyleSheet.fieldLabelStyle);
                append(editor, StyleSheet.textFieldStyle);
                tagsEditor = editor;
                addCommand(tagManageCommand);
            } else if (field.isMultiSelect()) {
                ChoiceField chooser = new ChoiceField(field);
                addEditor(chooser);
                append(new TextItem(null, field.getDefaultLabel(), 0), StyleSheet.fieldLabelStyle);
                append(chooser, StyleSheet.choiceFieldStyle);
            } else {
                CommitTextField editor = new CommitTextField(field);
                addEditor(editor);
                append(new TextItem(null, field.getDefaultLabel(), 0), StyleSheet.fieldLabelStyle);
                append(editor, StyleSheet.textFieldStyle);
            }
        }
    }

    /**
     * Turns a field's default value into a tag string by selecting it in TagHistory and reading
     * the selection back.
     */
    private String readFieldValue(ChoiceItem field) {
        // The shared TagHistory is cleared after being read so it holds no state from this field.
        TagHistory.getInstance().selectTags(field.getDefaultValue());
        String value = TagHistory.getInstance().getSelectedTagsString();
        TagHistory.getInstance().clearSelected();
        return value;
    }

    private void addEditor(FieldEditor editor) {
        metadataEditors.addElement(editor);
    }

    private void addUploadSummary() {
        uploadSummary = new ImageInfoItem(getCurrentAlbum().getMedia());
        append(uploadSummary, StyleSheet.summaryStyle);
    }

    /**
     * Entry of the current task at the page index, which must lie within the task's size.
     */
    private MediaEntry getCurrentAlbum() {
        return getContext().getCurrentTask().get(getPageIndex());
    }

    private void addUploadItem() {
        append(uploadItem, StyleSheet.uploadButtonStyle);
    }

    /**
     * Left out on the last page. Example: with three entries, pages 0 and 1 get a right arrow and
     * page 2 does not.
     */
    public void addNextButton() {
        if (getPageIndex() >= getContext().getCurrentTask().size() - 1) {
            return;
        }
        addItem(Graphics.RIGHT, new ImageItem(null, ResourceImageCache.loadImage("/rightbutton.png"), Item.LAYOUT_RIGHT, null, 0), StyleSheet.rightButtonStyle);
    }

    /**
     * Left out on the first page, for the same reason.
     */
    public void addPrevButton() {
        if (getPageIndex() == 0) {
            return;
        }
        addItem(Graphics.LEFT, new ImageItem(null, ResourceImageCache.loadImage("/leftbutton.png"), Item.LAYOUT_LEFT, null, 0), StyleSheet.leftButtonStyle);
    }

    /**
     * Offers upload-all instead of upload when the task has more than one entry. Log-out appears
     * only when the current destination is ready and not anonymous.
     */
    public void buildMenu() {
        addCommand(cancelCommand);
        if (getContext().getCurrentTask().size() > 1) {
            addCommand(uploadAllCommand);
        } else {
            addCommand(uploadCommand);
        }
        addCommand(helpCommand);
        if (getContext().getSession().getCurrentDestination().isReady() && !getContext().getSession().getCurrentDestination().isAnonymous()) {
            addCommand(logoutCommand);
        }
        addCommand(exitCommand);
    }

    /**
     * Separate checks, each matched by identity; the commands are distinct objects, so one branch
     * runs.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == cancelCommand) {
            openUploadHome();
        }
        if (command == uploadCommand || command == uploadAllCommand) {
            startUpload();
        }
        if (command == tagManageCommand) {
            openTagManager();
        }
        if (command == helpCommand) {
            openHelp(Translations.getString("community.help.uploaddetails"));
        }
        if (command == logoutCommand) {
            // With uploads pending, a yes/no confirmation is dispatched instead of logging out at
            // once.
            if (hasPendingUploads()) {
                ConfirmDialog dialog = new ConfirmDialog(MyCommunities.MODE_YES_NO, Translations.getString("communitylogout.warning"), "logout");
                dispatch(new ScreenEvent(39, dialog));
            } else {
                logout();
            }
        }
        if (command == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }

    private void openTagManager() {
        if (tagsEditor != null) {
            // Current tag text is handed to the tag manager through the shared TagHistory.
            TagHistory.getInstance().setSelectedTags(tagsEditor.getText());
        }
        dispatch(new ScreenEvent(26));
    }

    /**
     * Commits every editor first, so entered values are kept whichever path follows. A ready
     * destination gets the task submitted. Otherwise different events are dispatched for an
     * unauthenticated destination and for an authenticated one that is not ready.
     */
    private void startUpload() {
        saveAll();
        if (canUpload()) {
            finishUpload();
        } else if (!(isCommunityMode() ? getContext().getSession().getDefaultDestination() : getActiveCommunity()).isAuthenticated()) {
            dispatch(new ScreenEvent(13));
        } else {
            dispatch(new ScreenEvent(14));
        }
    }

    private boolean canUpload() {
        if (isCommunityMode()) {
            return getContext().getSession().getDefaultDestination().isReady();
        }
        return getActiveCommunity().isReady();
    }

    /**
     * Returns to one of two screens, chosen by community mode.
     */
    private void openUploadHome() {
        if (isCommunityMode()) {
            dispatch(new ScreenEvent(3));
        } else {
            dispatch(new ScreenEvent(5));
        }
    }

    /**
     * FIRE on the upload item or on the summary does its work and still falls through to the base
     * handling. LEFT and RIGHT page only when not at an end and no text editor has focus, so those
     * keys keep working inside a text field. Paging saves, moves the index, clears the items and
     * rebuilds.
     */
    public boolean handleKeyPress(int keyCode, int action) {
        if (action == Canvas.FIRE && getFocusedItem() == uploadItem) {
            startUpload();
        }
        if (action == Canvas.FIRE && getFocusedItem() == uploadSummary) {
            // Makes this media current before dispatching one of two events chosen by whether it
            // is a video.
            getContext().getLocalMedia().setCurrentItem(getCurrentAlbum().getMedia());
            if (getCurrentAlbum().getMedia().isVideo()) {
                dispatch(new ScreenEvent(12));
            } else {
                dispatch(new ScreenEvent(11));
            }
        }
        if (action == Canvas.LEFT && getPageIndex() > 0 && !isEditorFocused()) {
            saveAll();
            setPageIndex(getPageIndex() - 1);
            resetEditors();
            buildItems();
            return true;
        }
        if (action == Canvas.RIGHT && getPageIndex() < getContext().getCurrentTask().size() - 1 && !isEditorFocused()) {
            saveAll();
            setPageIndex(getPageIndex() + 1);
            resetEditors();
            buildItems();
            return true;
        }
        // Pressing down on the second-to-last item opens the online images before the normal key
        // handling runs.
        if (action == Canvas.DOWN && getFocusedIndex() == getItemCount() - 2 && !isCommunityMode()) {
            openOnlineImages();
            return super.handleKeyPress(keyCode, action);
        }
        return super.handleKeyPress(keyCode, action);
    }

    /**
     * Drops the old page's items and editors, so saveAll never commits editors from another page.
     */
    private void resetEditors() {
        clearItems();
        metadataEditors = new Vector();
    }

    private CommunityEntry getActiveCommunity() {
        return getContext().getSession().getCurrentDestination();
    }

    /**
     * Does nothing when the current destination does not support browsing. Otherwise it dispatches
     * one of three events, depending on whether the destination is ready and authenticated.
     */
    public void openOnlineImages() {
        if (!hasOnlineImages()) {
            return;
        }
        if (!getActiveCommunity().isReady()) {
            if (!getActiveCommunity().isAuthenticated()) {
                dispatch(new ScreenEvent(16));
            } else {
                dispatch(new ScreenEvent(17));
            }
        } else {
            dispatch(new ScreenEvent(35));
        }
    }

    /**
     * Only text editors block paging; a focused ChoiceField lets LEFT and RIGHT change the page.
     */
    private boolean isEditorFocused() {
        return getFocusedItem() instanceof CommitTextField;
    }

    /**
     * Commits only the editor that is the same object as the item; items that are not editors are
     * ignored.
     */
    public void onDataReceived(BaseItem item) {
        for (int i = 0; i < metadataEditors.size(); i++) {
            if (item == metadataEditors.elementAt(i)) {
                ((FieldEditor) metadataEditors.elementAt(i)).commit();
            }
        }
    }

    public void saveAll() {
        DebugLog.log("UploadMetadataEntryScreen.saveAll");
        for (int i = 0; i < metadataEditors.size(); i++) {
            ((FieldEditor) metadataEditors.elementAt(i)).commit();
        }
    }

    public void onDisplayed() {
        scheduleRefresh();
    }

    public void onHide() {
        cancelTimer();
    }

    /**
     * The index is read from and written to the context, so paging shares the context's entry
     * index.
     */
    public int getPageIndex() {
        return getContext().getEntryIndex();
    }

    public void setPageIndex(int index) {
        getContext().setEntryIndex(index);
    }

    /**
     * Submits the whole current task, then returns to the upload home screen.
     */
    private void finishUpload() {
        getContext().submitCurrentTask();
        openUploadHome();
    }
}
