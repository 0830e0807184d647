/*
 * Shows a title, then welcome and terms text stacked in a single container, and offers reject and
 * accept commands. commandAction tells the two commands apart by command type. Accepting records a
 * first-time flag in Cache, then dispatches one of two events depending on whether the startup
 * loader reports that an update is due. Rejecting dispatches an event of its own.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class TermsScreen extends AbstractScreen {
    public TermsScreen(AppContext context) {
        super(context, StyleSheet.startScreenStyle);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("startscreen.title"), 16, true, false);

        addWelcomeItems();
    }

    private void addWelcomeItems() {
        Container welcomeItems = new Container(false);

        welcomeItems.add(new TextItem(null, Translations.getString("startscreen.welcometitle"), 0), StyleSheet.welcomeTextStyle);
        welcomeItems.add(new TextItem(null, Translations.getString("startscreen.welcometext"), 0), StyleSheet.welcomeTextStyle);
        // The terms title and text come from the context, not from Translations.
        welcomeItems.add(new TextItem(null, getContext().getTermsTitle(), 0), StyleSheet.welcomeTextStyle);
        welcomeItems.add(new TextItem(null, getContext().getTermsText(), 0), StyleSheet.welcomeTextStyle);
        addItem(welcomeItems);
    }

    public void buildMenu() {
        addCommand(new Command(Translations.getString("tc.reject"), Command.EXIT, 0));
        addCommand(new Command(Translations.getString("tc.accept"), Command.ITEM, 0));
    }

    public void commandAction(Command command, Displayable displayable) {
        // Both checks run, but the two commands have different types, so only one branch fires.
        if (command.getCommandType() == Command.EXIT) {
            dispatch(new ScreenEvent(1));
        }
        if (command.getCommandType() == Command.ITEM) {
            markFirstTimeSeen();
            if (!getContext().getStartupLoader().isUpdateDue()) {
                dispatch(new ScreenEvent(2));
            } else {
                dispatch(new ScreenEvent(25));
            }
        }
    }

    /**
     * Deletes any existing store under the key, then writes "true" into it.
     */
    private void markFirstTimeSeen() {
        Cache.deleteStore(Cache.key("firstTime1"));
        Cache.put(Cache.key("firstTime1"), "true");
    }

    public void onDisplayed() {
    }
}
