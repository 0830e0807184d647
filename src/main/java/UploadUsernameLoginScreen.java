import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Username-only login for an upload; a submitted login goes to the destination check.
public class UploadUsernameLoginScreen extends UsernameLoginScreen {

    public UploadUsernameLoginScreen(AppContext appContext) {
        super(appContext);
        // Replaces the default success event 17 with 14, so a submitted login here leads on to the
        // destination check.
        successCode = 14;
    }

    public void commandAction(Command c, Displayable d) {
        // When offline, back dispatches event 3 instead of the superclass's event 5.
        if (c == backCommand && getContext().isOffline()) {
            dispatch(new ScreenEvent(3));
        } else {
            super.commandAction(c, d);
        }
    }
}
