/*
 * Builds itself entirely in the constructor: an alert-styled form with an empty title, one
 * translated error text and a single exit command, with itself as command listener. Exit calls
 * notifyDestroyed on the MIDlet passed in.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

// Shown when the phone denies the application a permission; exit ends the MIDlet.
public class SecurityScreen extends MessageForm implements CommandListener {
    private Command exitCommand = new Command(Translations.getString("communities.exit"), Command.EXIT, 0);
    private MyCommunities midlet;

    public SecurityScreen(MyCommunities midlet) {
        super("", StyleSheet.ALERT_LAYOUT);
        this.midlet = midlet;
        addItem(new TextItem(null, Translations.getString("security.error"), 0), StyleSheet.ALERT_TEXT_LAYOUT);
        addCommand(exitCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            midlet.notifyDestroyed();
        }
    }
}
