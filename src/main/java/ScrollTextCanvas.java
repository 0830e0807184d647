/*
 * The log text is read from DebugLog when buildLayout runs and placed in one TextItem; Back is the
 * only command and returns through navigateBack.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Shows the debug log.
public class ScrollTextCanvas extends AbstractScreen {
    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);

    public ScrollTextCanvas(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addItem(new TextItem(null, DebugLog.getText(), 0), StyleSheet.textStyle);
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
