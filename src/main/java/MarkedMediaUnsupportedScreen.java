/*
 * Screen telling the user that all marked media are unsupported. It shows one translated message
 * with the message style and an OK command that navigates back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public class MarkedMediaUnsupportedScreen extends AbstractScreen
{
    public static String allMarkedUnsupported = "ALL_MARKED_MEDIA_UNSUPPORTED";

	
    public MarkedMediaUnsupportedScreen(AppContext appContext)
	{
        super(appContext);
        
    }

       
    public synchronized void buildLayout()
    {
    	
        addItem(new TextItem(null , Translations.getString("markedmedia.allunsupported"), Item.LAYOUT_DEFAULT), StyleSheet.messageStyle);
    }

    /**
     * commandAction matches this command by identity, so it must be the same instance that
     * buildMenu adds.
     */
    public Command okCommand = new Command(Translations.getString("polish.command.ok"),  Command.OK,0);  
    public void buildMenu()
    {
        addCommand(okCommand);
    }

    public void commandAction(Command c, Displayable s)
    {
        if (c == okCommand) 
        {
           navigateBack();
        }
    }
}
