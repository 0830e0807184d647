/*
 * Shows a titled warning built from the translated roaming message, with OK and Cancel commands.
 * OK returns to the previous screen through navigateBack, while Cancel dispatches code 1, the same
 * code the exit commands of OnlineMediaScreen and SettingsScreen send.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public class RoamingAuthWarningScreen extends AbstractScreen

{

    private Command okCommand = new Command(Translations.getString("polish.command.ok"), Command.BACK, 0);

    private Command cancelCommand = new Command(Translations.getString("polish.command.cancel"), Command.BACK, 0);

    public RoamingAuthWarningScreen(AppContext appContext)
    {
        super(appContext);
    }

    public void buildLayout()
    {
        addTitle(Translations.getString("communities.title"), 16, true, false);
        addItem(new TextItem(null, Translations.getString("roaming.message"), Item.LAYOUT_DEFAULT), StyleSheet.roamingStyle);
    }

    public void buildMenu()
    {
        addCommand(okCommand);
        addCommand(cancelCommand);
    }

    public void commandAction(Command c, Displayable s)
    {
        if (c == okCommand)
        {
            navigateBack();
        }
        if (c == cancelCommand)
        {
            dispatch(new ScreenEvent(1));
        }
    }

}
