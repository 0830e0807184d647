/*
 * Screen telling the user that some marked media are unsupported and offering yes or no. Yes
 * removes invalid tasks from the context and then dispatches screen event 9; no navigates back.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

public class SomeMarkedUnsupportedScreen extends AbstractScreen
{
    public static String someMarkedUnsupported = "SOME_MARKED_MEDIA_UNSUPPORTED";

	
    public SomeMarkedUnsupportedScreen(AppContext appContext)
	{
        super(appContext);
        
    }

       
    public synchronized void buildLayout()
    {
    	
        addItem(new TextItem(null , Translations.getString("markedmedia.someunsupported"), Item.LAYOUT_DEFAULT), StyleSheet.messageStyle);
    }

    public Command yesCommand = new Command(Translations.getString("exitscreen.yes"),  Command.ITEM, 0);  
    public Command noCommand = new Command(Translations.getString("exitscreen.no"),  Command.CANCEL, 0);
    
    public void buildMenu()
    {
        addCommand(yesCommand);
        addCommand(noCommand);
    }

    public void commandAction(Command c, Displayable s)
    {
        if (c == yesCommand) 
        {
            // Invalid tasks are removed before the event is dispatched, so the screen event
            // follows their removal.
            getContext().removeInvalidTasks();
        	dispatch(new ScreenEvent(9));
        }
        
        if (c == noCommand) 
        {
           navigateBack();
        }  
    }
}
