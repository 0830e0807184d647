/*
 * Shows the software-updates page of settings. The constructor asks VersionChecker once, using the
 * running app version, and that one answer decides both what buildLayout adds and whether
 * onDisplayed dispatches event 25.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Settings: checks for a newer client; opens the update prompt when there is one, else says there is none.
public class SoftwareUpdatesScreen extends AbstractScreen {
    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);
    private boolean updateAvailable;

    public SoftwareUpdatesScreen(AppContext context) {
        super(context);
        // Checked only here, so every later layout rebuild or redisplay reuses this answer without
        // asking again.
        updateAvailable = new VersionChecker(context.getSession()).isUpdateAvailable(AppContext.getAppVersion());
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("settings.title"), 16, false, false);
        addTitle(Translations.getString("settings.softwareupdates"), 16, true, false);
        // With an update, the page holds just the two titles, because onDisplayed moves on at
        // once.
        if (!updateAvailable) {
            addItem(new TextItem(null, Translations.getString("clientupdate.noupdate"), 0), StyleSheet.textStyle);
        }
    }

    public void buildMenu() {
        addCommand(backCommand);
    }

    public void onDisplayed() {
        if (updateAvailable) {
            dispatch(new ScreenEvent(25));
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c == backCommand) {
            navigateBack();
        }
    }
}
