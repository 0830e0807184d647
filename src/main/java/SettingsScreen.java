/*
 * Three text items are listed, and the FIRE key and the Select command both go through
 * openFocusedItem. It compares the focused item by identity with each field and dispatches code
 * 21, 22 or 23, and does nothing when some other item has focus. Back, help and exit are handled
 * in commandAction.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Settings menu: manage tags, default community and software updates.
public class SettingsScreen extends AbstractScreen {
    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);
    private Command selectCommand = new Command(Translations.getString("settings.select"), Command.ITEM, 0);
    private Command helpCommand = new Command(Translations.getString("localmedia.helpcommand"), Command.ITEM, 6);
    /**
     * Priority 100 puts exit after the other commands in the menu order.
     */
    private Command exitCommand = new Command(Translations.getString("communities.exit"), Command.EXIT, 100);

    /**
     * Kept as fields so openFocusedItem can match the focused item by identity.
     */
    public TextItem tagsItem = new TextItem(null, Translations.getString("settings.tagmanage"), 2);
    public TextItem defaultCommunityItem = new TextItem(null, Translations.getString("settings.defaultcommunity"), 2);
    public TextItem updatesItem = new TextItem(null, Translations.getString("settings.softwareupdates"), 2);

    public SettingsScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("settings.title"), 16, true, false);
        addItem(tagsItem, StyleSheet.addTagItem);
        addItem(defaultCommunityItem, StyleSheet.addTagItem);
        addItem(updatesItem, StyleSheet.addTagItem);
    }

    public void buildMenu() {
        addCommand(selectCommand);
        addCommand(backCommand);
        addCommand(helpCommand);
        addCommand(exitCommand);
    }

    public boolean handleKeyPress(int keyCode, int gameAction) {
        if (gameAction == Canvas.FIRE) {
            openFocusedItem();
        }
        // FIRE is still passed to the superclass after the dispatch, so its own key handling also
        // runs.
        return super.handleKeyPress(keyCode, gameAction);
    }

    /**
     * The three items are distinct objects, so at most one of these checks matches.
     */
    private void openFocusedItem() {
        if (getFocusedItem() == tagsItem) {
            dispatch(new ScreenEvent(21));
        }
        if (getFocusedItem() == defaultCommunityItem) {
            dispatch(new ScreenEvent(22));
        }
        if (getFocusedItem() == updatesItem) {
            dispatch(new ScreenEvent(23));
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == selectCommand) {
            openFocusedItem();
        }
        if (c == backCommand) {
            navigateBack();
        }
        if (c == helpCommand) {
            openHelp(Translations.getString("community.help.settings"));
        }
        // Exit dispatches code 1 straight away, without navigateBack.
        if (c == exitCommand) {
            dispatch(new ScreenEvent(1));
        }
    }
}
