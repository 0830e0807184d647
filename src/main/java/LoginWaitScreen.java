import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

// Checks the upload destinations' logins before an upload; success submits the upload, failure reports it.
public class LoginWaitScreen extends LoginScreen {

	public LoginWaitScreen(AppContext c) {
		super(c);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == cancelCommand) {
			// The login is cancelled first, then the screen is left.
			cancelLogin();
			navigateBack();
		}
	}

	protected void showLoginSuccess() {
		// The pending task is submitted only here, after the login succeeded, and before leaving
		// the screen.
		getContext().submitCurrentTask();
		dispatch(new ScreenEvent(getContext().isOffline() ? 3 : 5));
	}

	protected void showLoginFailed() {
		dispatch(new ScreenEvent(15));
	}
}
