/*
 * Asks the user to approve data use while roaming. OK dispatches event 18 on first run and event 2
 * otherwise, and cancel dispatches event 1.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * Prompt the user to approve connections over a charge based data connection
 */
public class RoamingScreen extends AbstractScreen {

    public RoamingScreen(AppContext appContext) {
        super(appContext);

    }

    public void buildLayout() {
        addTitle(Translations.getString("communities.title"),
                16, true, false);
        addItem(
                new TextItem(null, Translations.getString("roaming.message"),
                      0), StyleSheet.roamingMessageLayout);
    }

    private Command okCommand = new Command(Translations
            .getString("polish.command.ok"), Command.OK, 0);
    /**
     * Cancel is given the BACK command type, so the platform may present it as a back action.
     */
    private Command cancelCommand = new Command(Translations
            .getString("polish.command.cancel"), Command.BACK, 0);

    public void buildMenu() {
        addCommand(okCommand);
        addCommand(cancelCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The first-run test chooses between events 18 and 2, the same choice the loading
            // screen makes when startup is ready.
            if (isFirstTime()) {
                dispatch(new ScreenEvent(18));
            } else {
                dispatch(new ScreenEvent(2));
            }
        }
        if (c == cancelCommand) {
            dispatch(new ScreenEvent(1));
        }

    }

    /**
     * True when the firstTime1 record store is absent, or when its first record reads "false".
     */
    private boolean isFirstTime() {
        if (!Cache.storeExists("firstTime1")) {
            return true;
        } else {
            return new String(Cache.readFirstRecord(Cache
                    .openRecordStore("firstTime1"))).equals("false") ? true
                    : false;
        }

    }
}
