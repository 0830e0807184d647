/*
 * Shows the default destination's own authentication error text, or a translated generic message
 * when that text is empty. OK dispatches the event held in okCode.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;

// Message shown when the destination rejects the login of an upload; OK reopens the login.
public class DestinationAuthFailedScreen extends MarkedMediaUnsupportedScreen {
    public static String authFailedKey = "DESTINATION_AUTH_FAILED";

    /**
     * Protected so a subclass can change the event that OK sends; 13 here.
     */
    protected int okCode = 13;

    public DestinationAuthFailedScreen(AppContext appContext) {
        super(appContext);
    }

    protected CommunityEntry getDestination() {
        return getContext().getSession().getDefaultDestination();
    }

    public synchronized void buildLayout() {
        String text = getDestination().getAuthErrorText();
        // Only an exactly empty string falls back to the generic text; whitespace-only text is
        // shown as it is.
        if (text.equals("")) {
            text = Translations.getString("destinationauth.failed");
        }
        addItem(new TextItem(null, text, Item.LAYOUT_DEFAULT), StyleSheet.messageStyle);
    }

    public void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            dispatch(new ScreenEvent(okCode));
        }
    }
}
