/*
 * Shows a title and the help text that the context currently holds, which the previous screen
 * sets. The only command, Back, returns to that screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Shows the help text the previous screen handed over.
public class HelpScreen extends AbstractScreen {
    public static String screenKey = "HELP";

    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);

    public HelpScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("localmedia.helpcommand"), 16, true, false);
        // The string the context returns from getHelpCommandId is shown as the body text, so it
        // must be set before this screen opens.
        addItem(new TextItem(null, getContext().getHelpCommandId(), 0), StyleSheet.textStyle);
    }

    public void buildMenu() {
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            navigateBack();
        }
    }
}
