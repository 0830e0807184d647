/*
 * Lets the user pick the default destination from the session's destinations. buildLayout copies
 * each caption into an exclusive choice group in session order, so choice index i stands for
 * getDestination(i). It preselects the entry that is the very same object as the current default.
 * OK stores the selected destination as the new default and goes back; Back goes back without any
 * change.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Settings: choose the default community from the destinations.
public class DefaultCommunityScreen extends AbstractScreen {
    private Command okCommand = new Command(Translations.getString("polish.command.ok"), Command.OK, 0);
    private Command backCommand = new Command(Translations.getString("localmedia.back"), Command.BACK, 0);
    private ChoiceGroup destinations;

    public DefaultCommunityScreen(AppContext context) {
        super(context);
    }

    public synchronized void buildLayout() {
        addTitle(Translations.getString("settings.title"), 16, false, false);
        addTitle(Translations.getString("settings.defaultcommunity"), 16, true, false);
        DestinationConfig session = getContext().getSession();
        String[] names = new String[session.getDestinationCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = session.getDestination(i).getCaption();
        }
        // Index i of this group matches session destination i, and commandAction relies on that
        // mapping when saving.
        destinations = new ChoiceGroup(null, Choice.EXCLUSIVE, names, null, StyleSheet.itemLayout, false);
        for (int i = 0; i < names.length; i++) {
            // This compares references, so if no destination is the same object as the default,
            // nothing is preselected.
            if (session.getDestination(i) == session.getDefaultDestination()) {
                destinations.setItemSelected(i, true);
            }
        }
        addItem(destinations);
    }

    public void buildMenu() {
        addCommand(okCommand);
        addCommand(backCommand);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // -1 means nothing is selected; the default then stays as it was, and the screen still
            // navigates back.
            if (destinations.getSelectedIndex() != -1) {
                getContext().getSession().setDefaultDestination(getContext().getSession().getDestination(destinations.getSelectedIndex()));
            }
            navigateBack();
        }
        if (c == backCommand) {
            navigateBack();
        }
    }
}
