/*
 * Tag manager screen with one extra menu command that calls the inherited useMarkedTags.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class UseMarkedTagsScreen extends TagManagerScreen {
    private Command useMarkedTagsCommand = new Command(Translations.getString("setting.usemarkedtags"), Command.SCREEN, 0);
    public UseMarkedTagsScreen(AppContext context) {
        super(context);
    }

    public void buildMenu() {
        super.buildMenu();
        addCommand(useMarkedTagsCommand);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == useMarkedTagsCommand)
            useMarkedTags();
        // Runs for every command, including the added one, so the parent's handling still applies.
        super.commandAction(c, s);
    }
}
