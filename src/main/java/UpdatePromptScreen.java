/*
 * Asks the user whether to take a client update, showing a translated title and message with two
 * commands. Yes dispatches screen event 300. Cancel dispatches 1 when the context reports a forced
 * upgrade and 2 otherwise.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class UpdatePromptScreen extends AbstractScreen {

    public static String updateAvailableKey = "NEWCLIENTUPDATEAVAILABL";

    /**
     * Both command labels are looked up in Translations when the screen is constructed.
     */
    private Command yesCommand = new Command(Translations.getString("clientupdate.yes"), Command.ITEM, 0);
    private Command cancelCommand = new Command(Translations.getString("addcommunity.cancel"), Command.CANCEL, 0);

    public UpdatePromptScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("clientupdate.title"), 16, true, false);
        TextItem text = new TextItem(null, Translations.getString("clientupdate.message"), 0);
        addItem(text, StyleSheet.textStyle);
    }

    public void buildMenu() {
        addCommand(yesCommand);
        addCommand(cancelCommand);
    }

    public void commandAction(Command command, Displayable screen) {
        if (command == yesCommand) {
            dispatch(new ScreenEvent(300));
        }
        if (command == cancelCommand) {
            // With a forced upgrade, cancelling leads to a different event than the one an
            // ordinary decline dispatches.
            if (getContext().isForcedUpgrade()) {
                dispatch(new ScreenEvent(1));
            } else {
                dispatch(new ScreenEvent(2));
            }
        }
    }
}
