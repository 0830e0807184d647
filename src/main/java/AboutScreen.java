/*
 * Shows a title and one text line joining the translated version label with the application
 * version. Its only command returns through navigateBack, which sends the base screen's back event
 * to the dispatcher.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// The About screen: the application version.
public class AboutScreen extends AbstractScreen {
    public static String SCREEN_KEY = "ABOUT";

    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);

    public AboutScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("about.about"), 16, true, false);
        addItem(new TextItem(null, Translations.getString("about.version") + " " + AppContext.getAppVersion(), 0), StyleSheet.textStyle);
    }

    public void buildMenu() {
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable d) {
        // Comparing by identity works because buildMenu registers this same Command instance.
        if (c == backCommand) {
            navigateBack();
        }
    }
}
